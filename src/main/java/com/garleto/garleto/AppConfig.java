/*
 * Reads and writes settings in three INI files under an app folder on external storage, each using
 * CRLF line ends. The shared app file is opened in the constructor, the per-user file is opened
 * lazily once App has a user UID above 0, and channel.ini for that user is opened on request.
 * Construction also fixes a numeric push client ID and stores it in the app file, so later runs
 * read the same ID. Getters accept values that the INI layer returns as Integer, Long or String
 * and fall back to defaults. Recent chats are kept as "u"/"c" plus id entries in the user file,
 * and channel sections are pushed into App's channel list by SplitChannelList.
 */
package com.garleto.garleto;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.garleto.garleto.enumerate.enum_msg_type;
import com.garleto.garleto.struct.tag_club_data;
import com.garleto.garleto.struct.tag_recent_node;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.widget.WidgetIniFile;
import com.garleto.garleto.widget.WidgetIniFile.Section;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Holds the app-wide config.ini, the per-user uconfig.ini and channel.ini, all under /GarleTo on
 * external storage and written with Windows line ends.
 */
public class AppConfig {
	
	/**
	 * Opened in the constructor, so the app-level methods can use it directly.
	 */
	public WidgetIniFile  m_iniFileApp 	  	 = null;
	/**
	 * Stays null until InitIniFileUser runs with a UID above 0. The save and load helpers check
	 * for null, but addRecentUserToConfigFile and delRecentUser need the file to be open already.
	 */
	public WidgetIniFile  m_iniFileUser	  	 = null;
	/**
	 * Stays null until InitIniFileChannel runs, and SplitChannelList needs it set.
	 */
	public WidgetIniFile  m_iniChannel		  = null;
	/**
	 * ReadChatFontSize keeps this value between 16 and 24.
	 */
	public int g_chatFontSize = 16;
	/**
	 * Holds 0 until InitPushClientID runs during construction.
	 */
	public long g_pushClientID = 0;
	
	public AppConfig(){
		InitIniFileConfig();
	}
	
	/**
	 * The GarleTo folder is created before the ini file is opened in it. The push client ID is then
	 * loaded or created.
	 */
	private void InitIniFileConfig(){
		String IniFileApp = Environment.getExternalStorageDirectory() + "/GarleTo/config.ini";
		File f = new File(IniFileApp);
		File st= f.getParentFile();
		// mkdirs does nothing when the folder already exists, and its return value is not checked.
		st.mkdirs();
		m_iniFileApp = new WidgetIniFile(f);
		m_iniFileApp.setLineSeparator("\r\n");		//Windows行结束
		// This must come after m_iniFileApp is assigned, because the ID is read from and written
		// to that file.
		InitPushClientID();
	}

	/**
	 * A stored value counts as missing when it is null, empty or only whitespace. A new ID is the
	 * CRC32 of a random UUID's text, so it lies between 0 and 4294967295, and it is written back
	 * as a long.
	 */
	private void InitPushClientID(){
		Object uuid = m_iniFileApp.get("config", "uuid",(String)null);
		boolean bNeedCreateUUID = true;
		if (uuid != null){
			String uuidval = uuid.toString();
			if (!uuidval.isEmpty() && !uuidval.trim().isEmpty())
				bNeedCreateUUID = false;
		}
		
		if (bNeedCreateUUID==true){
	        UUID newId = UUID.randomUUID();
	        CRC32 crc = new CRC32();
	        crc.update(newId.toString().getBytes());
	        g_pushClientID = crc.getValue();	
	        m_iniFileApp.set("config", "uuid", g_pushClientID);
		}
		else {
        	// Any stored type other than Integer, Long or String leaves the ID at 0. String text
        	// that is not a number makes Long.valueOf throw.
        	if (uuid.getClass() == Integer.class || uuid.getClass() == Long.class ) {
        		g_pushClientID = ((Number)uuid).longValue();
            }
            else if (uuid.getClass() == String.class ){
            	g_pushClientID = Long.valueOf((String) uuid).longValue();
            }	 
		}
	}
	

	/**
	 * Returns the key names of the "iplist" section in the order the section map yields them,
	 * ignoring the values. If the section is absent or empty, the list is empty.
	 */
	public ArrayList<String> loadAllServerIPList(){
		ArrayList<String> iplist = new ArrayList<String>();
		Section sec = m_iniFileApp.get("iplist");
		if (sec != null && sec.GetKeysCount() > 0) {
        	Set<String> keys = sec.getValues().keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
            	String key = it.next();
            	iplist.add(key);
            }		
		}
		return iplist;
	}


	public long GetPushClientID(){
		return g_pushClientID;
	}
	
    /**
     * The default is "0", so a missing key gives 0. The same Integer, Long or String handling is
     * used as for the push ID.
     */
    public long GetServerTcpValue(){
	    Object tcp = m_iniFileApp.get("config", "tcp","0");
	    long tcpNum = 0;
        if (tcp != null){
        	if (tcp.getClass() == Integer.class  || tcp.getClass() == Long.class)
            	tcpNum = ((Number)tcp).longValue();
            else{
            	if (tcp.getClass() == String.class )
            		 tcpNum= Long.valueOf((String)tcp);
            }
        }
        return tcpNum;    	
    }
  
    /**
     * Opens the user file on first use. If the UID is still 0 the file stays null and 16 is
     * returned.
     */
    public int GetFontSize(){
        if (m_iniFileUser == null)
            InitIniFileUser();
      
        if (m_iniFileUser != null){
            Object size = m_iniFileUser.get("config", "fontsize","16");
            int sizeNum = 16;
            if (size != null){
            	if (size.getClass() == Integer.class  || size.getClass() == Long.class)
                	sizeNum = ((Number)size).intValue();
                else{
                	if (size.getClass() == String.class )
                		 sizeNum= Integer.valueOf((String)size);
                }
            }
            return sizeNum;
        }
        return 16;

    }
	
    public void SetServerTcpValue(long newval){
    	m_iniFileApp.set("config", "tcp", newval);
    }
    
    /**
     * Runs only when m_currentUserUID > 0, one file per UID, e.g. UID 1005 uses
     * /GarleTo/users/1005/uconfig.ini. Only a newly created file gets the default notify settings.
     */
    public void InitIniFileUser(){
        if (App.getInstance().m_currentUserUID > 0 ){
            String IniFileUser = Environment.getExternalStorageDirectory() + "/GarleTo/users/" + App.getInstance().m_currentUserUID + "/uconfig.ini";
            File f = new File(IniFileUser);
            if (!f.exists()){
            	//创建新
				File st= f.getParentFile();
				st.mkdirs();
            	m_iniFileUser = new WidgetIniFile(f);
            	m_iniFileUser.setLineSeparator("\r\n");		//Windows行结束
            	// The defaults are written through saveUserConfig, which does nothing while
            	// m_iniFileUser is null, so the file must be assigned first.
            	InitUserDefaultConfig();
            }else{
            	//附加
            	m_iniFileUser = new WidgetIniFile(f);
            	m_iniFileUser.setLineSeparator("\r\n");		//Windows行结束
            }
        }
    }
    
    
    
	/**
	 * The path depends on the current UID, so call this after the UID is set. With UID 0 it points
	 * at users/0.
	 */
	public void InitIniFileChannel(){
		String cfg = GetUserChannelFilename();
		File f = new File(cfg);
		m_iniChannel = new WidgetIniFile(f);
		m_iniChannel.setLineSeparator("\r\n");		//Windows行结束
	}
   
	public String GetUserChannelFilename(){
		return (Environment.getExternalStorageDirectory() + "/GarleTo/users/" + App.getInstance().m_currentUserUID + "/channel.ini");
	}
	
    /**
     * Adds every channel section except those with fortype 2, using the section name as the
     * channel name. It sorts once after the loop and only when the file has sections.
     */
    public void SplitChannelList(){
         if (m_iniChannel.GetSectionsCount() > 0){
        	 Set<Entry<String, Section>> sections = m_iniChannel.sections.entrySet();
             Iterator<Entry<String, Section>> iter = sections.iterator();
        	 while (iter.hasNext()){
        		 Entry<String, Section> entry = iter.next();
        		 String sectionName = entry.getKey();
        	     Section sec = entry.getValue();
                 int fortype = sec.getInteger("fortype");
                 if (fortype != 2 ){
            	   boolean usepar = sec.getBoolean("useparam");
            	   boolean outopen = sec.getBoolean("outopen");
            	   int sortindex   = sec.getInteger("sortindex");
            	   String url = (String)sec.get("url");
                   App.getInstance().g_runChannelList.addChannelNode(sectionName, usepar, outopen, sortindex, url);
                 }  
              }
        	 App.getInstance().g_runChannelList.sortChannelByOrder();
         }
	}
	
	
  /**
   * Values are stored as the string "1", which LoadUserBool reads as true.
   */
  public void InitUserDefaultConfig(){
      saveUserConfig("config", "notify", "1");
      saveUserConfig("config", "notifysound", "1");
      saveUserConfig("config", "notifyvibrate", "1");
      saveUserConfig("config", "usespeaker", "1");
  }
	
  /**
   * The stored size is clamped, so 12 becomes 16, 30 becomes 24 and 20 stays 20.
   */
  public void ReadChatFontSize(){
      g_chatFontSize = GetFontSize();

      if (g_chatFontSize < 16)
          g_chatFontSize = 16;
      if (g_chatFontSize > 24)
          g_chatFontSize = 24;
  }
  
  
  /**
   * The key and value are the same text, for example club 42 gives "c42" and any other type with
   * 1005 gives "u1005". The old entry is removed before it is saved again, so if the section keeps
   * insertion order the entry moves to the end, which getAllRecentuser reads first.
   */
  public void addRecentUserToConfigFile(int flagType , long flagID ){
      
	  String typeFlag = "u";
	  if (flagType == enum_msg_type.MDT_Main_Club.ordinal())
		  typeFlag = "c";
	  m_iniFileUser.remove("recent", typeFlag + flagID);
	     
	  saveUserConfig("recent",typeFlag+flagID,typeFlag+flagID);
  }

  public void delRecentUser(int flagType , long flagID ){
	  String typeFlag = "u";
	  if (flagType == enum_msg_type.MDT_Main_Club.ordinal())
		  typeFlag = "c";
	  m_iniFileUser.remove("recent", typeFlag + flagID);
  }
  
  /**
   * Walks the section values from last to first. Each value needs at least two characters, a
   * letter prefix and a numeric rest. "u" entries are kept only if the user exists and "c" entries
   * only if the club exists, and any other letter is dropped. For example, "c42" gives flagID 42
   * with the club type and is kept when club 42 is found. If the user file is not open, the list
   * is empty.
   */
  public List<tag_recent_node> getAllRecentuser(){
      List<tag_recent_node> userlist = new ArrayList<tag_recent_node>();
      
      if (m_iniFileUser == null){ return userlist;}
      
      Section sec = m_iniFileUser.get("recent");
      if (sec != null ){
          int items_count = sec.getValues().size();
          if (items_count > 0) {
          	  for (int i=items_count-1 ; i>= 0; i--){
          		  // Values are picked by position in the map's value order, rebuilding the array
          		  // on each pass.
          		  String itemid=(String) sec.getValues().values().toArray()[i];
          		  if (itemid.length() < 2) continue;
                  String type = itemid.substring(0, 1);
                  boolean bOk = false;
                  if (CommonUtils.isAlphabetic(type)){
                      itemid = itemid.substring(1, itemid.length());
                      if (CommonUtils.isNumeric(itemid)){
                          long local_itemid = Long.parseLong(itemid);
                          tag_recent_node node = new tag_recent_node();
                          node.flagID = local_itemid;
                          
                          if (type.equals("u")){
                              node.flagType = enum_msg_type.MDT_Main_Normal.ordinal();
                              tag_user_data user = App.getInstance().g_runUserList.FindUserNode(node.flagID);
                              bOk = (user != null);                            
                          }else if (type.equals("c")){
                              node.flagType = enum_msg_type.MDT_Main_Club.ordinal();
                              tag_club_data club = App.getInstance().g_runClubList.FindClubNode(node.flagID);
                              bOk = (club != null);
                           }
                           if (bOk == true)
                                userlist.add(node);
                       }
                  }
          	  }
          }
      }
      
      return userlist;
  }

  /**
   * Stores the current UID under section "lastuser", key "uid", in the shared file.
   */
  public void saveLastUserUID(){
      m_iniFileApp.set("lastuser", "uid", App.getInstance().m_currentUserUID);
  }


	public void saveAppConfig(String section, String key,String value){
	    m_iniFileApp.set(section, key, value);
	}

	//读取服务器端口
	public int GetServerPort(){
        Object val = m_iniFileApp.get("config", "serverport",AppDefine.DEF_SERVER_PORT_STR);
        int port = AppDefine.DEF_SERVER_PORT;
        if (val != null){
        	if (val.getClass() == Integer.class  || val.getClass() == Long.class)
        		port = ((Number)val).intValue();
            else{
            	if (val.getClass() == String.class )
            		 port= Integer.valueOf((String)val);
            }
        }
        // Values of 65535 and above fall back to the default, so 70000 becomes 6800.
        if (port >= 65535) port = AppDefine.DEF_SERVER_PORT;
        
        return port;
	}
	
	public Object loadAppConfig(String section, String key){
		if (m_iniFileApp == null) return null;		
		return m_iniFileApp.get(section, key);
	}
	   
    public void saveUserConfig(String section, String key,String value){
    	if (m_iniFileUser != null){
    		m_iniFileUser.set(section, key, value);
    	}
    }
    
    
    public Object loadUserConfig(String section, String key){
    	if (m_iniFileUser == null) return null;
    	
        return m_iniFileUser.get(section, key);    	
    }
    

   /**
    * Only the exact string "1" is true, and a missing key, "0" or "true" all give false.
    */
   public boolean LoadUserBool(String section, String key){
	    boolean bRet= false;
	   
	    String ret = (String) loadUserConfig(section, key);
	    if (ret!=null && ret.equals("1"))
	    	bRet = true;
	   
	   return bRet;
   }
   
   /**
    * Returns 0 when the key is missing or the user file is not open.
    */
   public int LoadUserInt(String section, String key){
	   Object value = loadUserConfig(section, key);
	   if (value != null){
		   if (value.getClass() == Integer.class || value.getClass() == Long.class) {
			   return ((Number) value).intValue();
		   } else if ( value.getClass() == String.class ){
		        return Integer.valueOf((String) value);
		   }
	   }
	   return 0;
   }
   
   /**
    * Indexes 0 to 11 map to bk00 to bk11, and bHover picks the "_s" variant, so 3 with true gives
    * bk03_s. Any other index returns null.
    */
   public Drawable GetBackgroundImage(int bk_index, boolean bHover){
      switch (bk_index) {
		case 0:
			return App.getInstance().getResources().getDrawable(bHover ? R.drawable.bk00_s : R.drawable.bk00);
		case 1:
			return App.getInstance().getResources().getDrawable(bHover ? R.drawable.bk01_s : R.drawable.bk01);
		case 2:
			return App.getInstance().getResources().getDrawable(bHover ? R.drawable.bk02_s : R.drawable.bk02);
		case 3:
			return App.getInstance().getResources().getDrawable(bHover ? R.drawable.bk03_s : R.drawable.bk03);
		case 4:
		    return App.getInstance().getResources().getDrawable(bHover ? R.drawable.bk04_s : R.drawable.bk04);
		case 5:
		    return App.getInstance().getResources().getDrawable(bHover ? R.drawable.bk05_s : R.drawable.bk05);
		case 6:
		    return App.getInstance().getResources().getDrawable(bHover ? R.drawable.bk06_s : R.drawable.bk06);
		case 7:
			return App.getInstance().getResources().getDrawable(bHover ? R.drawable.bk07_s : R.drawable.bk07);
		case 8:
			return App.getInstance().getResources().getDrawable(bHover ? R.drawable.bk08_s : R.drawable.bk08);
		case 9:
			return App.getInstance().getResources().getDrawable(bHover ? R.drawable.bk09_s : R.drawable.bk09);
		case 10:
			return App.getInstance().getResources().getDrawable(bHover ? R.drawable.bk10_s : R.drawable.bk10);
		case 11:
			return App.getInstance().getResources().getDrawable(bHover ? R.drawable.bk11_s : R.drawable.bk11);
		}
      return null;
   }
    
}
