/*
 * Keeps an in-memory list of channel entries built by addChannelNode and reorders it ascending by
 * sortindex on request.
 */
package com.garleto.garleto.run;

import com.garleto.garleto.struct.tag_channel_data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class run_channellist {
    //频道名片列表
    public List<tag_channel_data> m_channelList = new ArrayList<>();

    public void ClearListData(){m_channelList.clear();}

    /**
     * Appends without checking for an existing name, so repeated calls create duplicate entries.
     */
    public void  addChannelNode(String platformName, boolean bCustomParam, boolean bOutBrowser,
                                int iOrderIndex,String url){
        tag_channel_data node = new tag_channel_data();
        node.name = platformName;
        node.useparam = bCustomParam;
        node.outopen = bOutBrowser;
        node.sortindex = iOrderIndex;
        node.url = url;
        m_channelList.add(node);
    }

    //按照频道order进行排序
    public void sortChannelByOrder(){
        // Collections.sort is stable, so entries with equal sortindex keep their insertion order;
        // indexes 3, 1, 3 become 1, 3, 3 with the two 3s in their original order.
        Collections.sort(m_channelList, new Comparator<tag_channel_data>() {
            @Override
            public int compare(tag_channel_data o1, tag_channel_data o2) {
                if(o1.sortindex == o2.sortindex)
                    return 0;   //相等
                return o1.sortindex < o2.sortindex ? -1:1;
            }
        });
    }


}
