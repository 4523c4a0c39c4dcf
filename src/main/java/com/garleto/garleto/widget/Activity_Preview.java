/*
 * Shows a full-screen, swipeable viewer for the photos around one chat message, opened with a file
 * path and a message row id. onCreate loads the message, asks the database for related photo
 * strings by direct or club query depending on the message type, splits each string into objects,
 * and keeps the paths of local files that exist. It then probes each file's header to choose a GIF
 * view or a still view, and starts loading the file that matches the given path at once. The pager
 * adapter adds and removes these prebuilt views by position and loads each of the others on its
 * first showing. m_iCurrentIndex is shared by onCreate and the adapter callbacks.
 */
package com.garleto.garleto.widget;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.enumerate.enum_msg_type;
import com.garleto.garleto.enumerate.enum_object_data_type;
import com.garleto.garleto.gifview.GifImageView;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_object_pure;
import com.garleto.garleto.struct.tag_preview_photo;
import com.garleto.garleto.task.LoadLocalBigGifImgTask;
import com.garleto.garleto.task.LoadLocalBigImgTask;
import com.garleto.garleto.widget.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_Preview extends Activity implements ViewPager.OnPageChangeListener 
{
    private ViewPager                   viewPager;
    /**
     * Holds one entry per existing file, in query order. Each entry owns a view that is created
     * once and reused every time the pager shows that page.
     */
    private ArrayList<tag_preview_photo> m_PhotoList            = new ArrayList<tag_preview_photo>();
    /**
     * Set in onCreate to the entry that matches the opened path. After that, every adapter
     * callback overwrites it, so it holds the last position the pager added or removed rather than
     * the page on screen.
     */
    private int                         m_iCurrentIndex         = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // The title bar must be dropped before setContentView, because requestWindowFeature throws
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
            
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);                 

        setContentView(R.layout.activity_preview);
                
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        
        // The intent must carry extras with "filename" and "rowid"; getExtras returns null when
        // there are none, and getString would then throw.
        Bundle bundleObj = this.getIntent().getExtras(); 

        String strFilename = bundleObj.getString("filename");
        long rowID = bundleObj.getLong("rowid");
        
        ArrayList<String> photoList = new ArrayList<String>();

        tag_db_message msgObj = App.getInstance().g_sqliteData.getOneMessageDBData(rowID);
        // When the row is missing, photoList stays empty and the pager opens with no pages.
        if (msgObj != null)
        {
            List<String> listString;
            // Normal messages are matched by both sender and receiver, and every other main type
            // by receiver only.
            if (msgObj.MainType == enum_msg_type.MDT_Main_Normal.ordinal())
            {
                    listString = App.getInstance().g_sqliteData.getSomePhotoForPreview(rowID, msgObj.SendID, msgObj.RecvID, msgObj.MainType);
            }
            else
            {
                listString = App.getInstance().g_sqliteData.getSomePhotoForPreviewForClub(rowID,  msgObj.RecvID, msgObj.MainType);                
            }
            
            int iSize = listString.size();
            if (iSize > 0)
            {
                for (int i = 0; i < iSize; i++)
                {
                    String strObject = listString.get(i);
                    
                    // A fresh list for each message keeps the objects of one message out of the
                    // next one.
                    List<tag_object_pure> m_AnalyObjList = new ArrayList<tag_object_pure>();                      
                    
                    if (strObject.trim().length() > 0)
                    {
                        App.getInstance().splitMessageObject(strObject, m_AnalyObjList);
                        
                        for (int iIndex = 0; iIndex < m_AnalyObjList.size(); iIndex++)
                        {
                            tag_object_pure objObj = m_AnalyObjList.get(iIndex);    
        
                            String strFilename2 = App.getInstance().getObjectFilename(objObj.ObjHash, enum_object_data_type.EOT_TT.ordinal());
                            File fileObj = new File(strFilename2);
                            // Files not yet on disk are skipped, so page positions count only
                            // files that exist.
                            if (fileObj.exists())
                            {
                                photoList.add(strFilename2);
                            }
                        }
                    }
                }
            }
        }
        
        int iSize = photoList.size();
        
        if (iSize > 0)
        {
            for (int i = 0; i < iSize; i++)
            {
                tag_preview_photo photo = new tag_preview_photo();
                photo.strFilename = photoList.get(i);    
                
                BitmapFactory.Options optionsObj = new BitmapFactory.Options();          
                // Only the header is read and no bitmap is allocated. outMimeType, outWidth and
                // outHeight are filled from it, and for an unreadable file the width and height
                // come back as -1.
                optionsObj.inJustDecodeBounds = true;    
                BitmapFactory.decodeFile(photo.strFilename, optionsObj);    
                
                if ("image/gif".equals(optionsObj.outMimeType))
                {
                    photo.bIsGIF = true;
                }
                photo.iWidth = optionsObj.outWidth;
                photo.iHeight = optionsObj.outHeight;
                
                if (photo.bIsGIF)
                {
                    // The view class is fixed here, and LoadPhotoToUI later casts imgCtrl back to
                    // the class that matches bIsGIF.
                    photo.imgCtrl = new GifImageView(this);                         
                }
                else
                {
                    photo.imgCtrl = new PhotoView(this);
                }
                
                // Exact string comparison. If no entry matches, m_iCurrentIndex stays 0 and the
                // first page is loaded later by instantiateItem. If several entries match, the
                // last one sets the index, but each of them is loaded here.
                if (photo.strFilename.compareTo(strFilename) == 0)
                {
                    m_iCurrentIndex = i;
                    
                    LoadPhotoToUI(photo);
                }
                
                m_PhotoList.add(photo);
            }
        }
        
        // The adapter is set before setCurrentItem so the index points into a populated pager.
        viewPager.setAdapter(new MyAdapter());        
        viewPager.setCurrentItem(m_iCurrentIndex);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still receive every event, but the activity always reports the touch as
        // consumed.
        super.dispatchTouchEvent(ev);  
        return true;  
    }

    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() 
        {
            return m_PhotoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) 
        {

            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) 
        {
            int iCount = m_PhotoList.size();
            if (iCount > 0)
            {
                // getCount equals the list size, so position is already in range and the modulo
                // leaves it unchanged; for example, position 3 of 5 stays 3.
                m_iCurrentIndex = position % iCount;
                
                ViewPager vp = (ViewPager) container;
                if (vp != null)
                {
                    tag_preview_photo photo = m_PhotoList.get(m_iCurrentIndex);
                    if (photo != null)
                    {
                        // The view leaves the pager but stays in the list with bLoaded still true,
                        // so showing the page again reuses the loaded image without starting a new
                        // task.
                        vp.removeView(photo.imgCtrl);
                    }
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) 
        {   
            int iCount = m_PhotoList.size();
            if (iCount > 0)
            {
                m_iCurrentIndex = position % iCount;
                
                tag_preview_photo photo = m_PhotoList.get(m_iCurrentIndex);
                if (photo != null)
                {
                    ViewPager vp = (ViewPager) container;
                    if (vp != null)
                    {
                        vp.addView(photo.imgCtrl, 0);
                        
                        if (photo.bLoaded == false)
                        {
                            LoadPhotoToUI(photo);
                        }
                        
                        // The view itself is returned as the page key, which matches the identity
                        // test in isViewFromObject.
                        return photo.imgCtrl;
                    }
                }
            }
            
            return null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) 
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
    {    
    }

    @Override
    public void onPageSelected(int position) 
    {
    }
    
    @Override
    public void onBackPressed() 
    {
        HideAll();
        finish();
    }
    
    private void LoadPhotoToUI(tag_preview_photo photo)
    {
        // Tags the view with its file path before the load task starts.
        photo.imgCtrl.setTag(photo.strFilename);
        
        if (photo.bIsGIF)           
        {
            photo.imgCtrl.setVisibility(View.VISIBLE);  
            
            App.getInstance().chatImages.SetGifImageOnclickListener(this, null,
                    (GifImageView) photo.imgCtrl, false);
            
            ((GifImageView)photo.imgCtrl).InitShow(null, photo.iWidth, photo.iHeight);
            
            LoadLocalBigGifImgTask task = new LoadLocalBigGifImgTask(photo.strFilename,
                    (GifImageView) photo.imgCtrl, null, photo.iWidth, photo.iHeight);
            // Above API 10 the task runs on the shared thread pool, so several images can decode
            // at the same time; older versions fall back to execute.
            if (Build.VERSION.SDK_INT > 10) 
            {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } 
            else 
            {
                task.execute();
            }            
        }
        else
        {            
            App.getInstance().chatImages.SetPhotoImageOnclickListener(this, null, photo.imgCtrl, false); 
            
            LoadLocalBigImgTask task = new LoadLocalBigImgTask(photo.strFilename,
                    (PhotoView) photo.imgCtrl, null, 0, 0);
            if (Build.VERSION.SDK_INT > 10) 
            {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } 
            else 
            {
                task.execute();
            } 
            // A tap on a still photo closes the viewer; GIF views get no such listener here.
            photo.imgCtrl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
        
        // The flag is set as soon as loading starts, not when it completes, so a page whose task
        // fails is not loaded again.
        photo.bLoaded = true;
    }
    
    private void HideAll()
    {        
    }	   
}
