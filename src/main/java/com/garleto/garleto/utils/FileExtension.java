/*
 * Picks a drawable resource id for a file icon from a file extension. The constructor fills one
 * list of extensions per kind of file, and getFileType then checks those lists in a fixed order,
 * returning the icon of the first list that holds the value and a default icon when none does.
 * Matching uses List.indexOf, which compares with equals, so it is exact and case-sensitive: "png"
 * matches but "PNG" or ".png" falls through to the default icon.
 */
package com.garleto.garleto.utils;

import com.garleto.garleto.R;

import java.util.ArrayList;
import java.util.List;

public class FileExtension {
    /**
     * Each list holds bare extensions with no leading dot, written in lower case, and is only
     * added to in InitFileExtension.
     */
    private List<String> g_def_photo_file = new ArrayList<String>();
    private List<String> g_def_audio_file = new ArrayList<String>();
    private List<String> g_def_video_file = new ArrayList<String>();
    private List<String> g_def_zip_file = new ArrayList<String>();
    private List<String> g_def_doc_file = new ArrayList<String>();
    private List<String> g_def_xsl_file = new ArrayList<String>();
    private List<String> g_def_ppt_file = new ArrayList<String>();
    private List<String> g_def_ttf_file = new ArrayList<String>();
    private List<String> g_def_web_file = new ArrayList<String>();
    private List<String> g_def_txt_file = new ArrayList<String>();
    private List<String> g_def_subtitle_file = new ArrayList<String>();

    public FileExtension()
    {
        // The lists start empty, so getFileType can only match anything once this call has filled
        // them.
        InitFileExtension();
    }

    private void InitFileExtension()
    {
       g_def_photo_file.add("gif");
        g_def_photo_file.add("jpg");
        g_def_photo_file.add("jpeg");
        g_def_photo_file.add("png");
        g_def_photo_file.add("tif");
        g_def_photo_file.add("tiff");
        g_def_photo_file.add("ico");
        g_def_photo_file.add("pcx");
        g_def_photo_file.add("bmp");
        g_def_photo_file.add("webp");

        g_def_audio_file.add("mp3");
        g_def_audio_file.add("wav");
        g_def_audio_file.add("aac");
        g_def_audio_file.add("flac");
        g_def_audio_file.add("pcm");
        g_def_audio_file.add("acm");
        g_def_audio_file.add("au");
        g_def_audio_file.add("ogg");
        g_def_audio_file.add("ape");
        g_def_audio_file.add("amr");
        g_def_audio_file.add("m4a");

        // Some values repeat in this list, such as mp4, mov, 3gp and m4v; a repeat does not change
        // a lookup, since indexOf only needs one match.
        g_def_video_file.add("m4v");
        g_def_video_file.add("mp4");
        g_def_video_file.add("mov");
        g_def_video_file.add("3gp");
        g_def_video_file.add("3gpp");
        g_def_video_file.add("3gp");
        g_def_video_file.add("3g2");
        g_def_video_file.add("3gpp");
        g_def_video_file.add("asf");
        g_def_video_file.add("avi");
        g_def_video_file.add("aiff");
        g_def_video_file.add("bd");
        g_def_video_file.add("bdrip");
        g_def_video_file.add("caff");
        g_def_video_file.add("divx");
        g_def_video_file.add("dvd");
        g_def_video_file.add("dvdrip");
        g_def_video_file.add("dat");
        g_def_video_file.add("flv");
        g_def_video_file.add("mkv");
        g_def_video_file.add("m4v");
        // m4a and wma also appear here, but m4a is found in the audio list first and returns the
        // music icon, while wma is only in this list and returns the movie icon.
        g_def_video_file.add("m4a");
        g_def_video_file.add("mp4");
        g_def_video_file.add("mov");
        g_def_video_file.add("mod");
        g_def_video_file.add("mpg");
        g_def_video_file.add("mpe");
        g_def_video_file.add("mpeg");
        g_def_video_file.add("nsv");
        g_def_video_file.add("ogv");
        g_def_video_file.add("ogm");
        g_def_video_file.add("qt");
        g_def_video_file.add("rm");
        g_def_video_file.add("rmvb");
        g_def_video_file.add("tod");
        g_def_video_file.add("vob");
        g_def_video_file.add("wmv");
        g_def_video_file.add("wma");
        g_def_video_file.add("xvid");
        g_def_video_file.add("webm");

        g_def_zip_file.add("zip");
        g_def_zip_file.add("rar");
        g_def_zip_file.add("gz");
        g_def_zip_file.add("7z");
        g_def_zip_file.add("tar");
        g_def_zip_file.add("ace");

        g_def_doc_file.add("doc");
        g_def_doc_file.add("docx");
        g_def_doc_file.add("rtf");
        g_def_doc_file.add("wps");

        g_def_xsl_file.add("xlsx");
        g_def_xsl_file.add("xls");

        g_def_ppt_file.add("ppt");
        g_def_ppt_file.add("pptx");

        g_def_ttf_file.add("ttf");
        g_def_ttf_file.add("otf");

        g_def_web_file.add("htm");
        g_def_web_file.add("html");
        g_def_web_file.add("xhtml");
        g_def_web_file.add("asp");
        g_def_web_file.add("aspx");
        g_def_web_file.add("jsp");
        g_def_web_file.add("php");
        g_def_web_file.add("shtml");

        // srt, ass and ssa are listed here as well as in the subtitle list, and getFileType
        // returns the text icon for them.
        g_def_txt_file.add("txt");
        g_def_txt_file.add("srt");
        g_def_txt_file.add("ass");
        g_def_txt_file.add("ssa");

        g_def_subtitle_file.add("srt");
        g_def_subtitle_file.add("ass");
        g_def_subtitle_file.add("ssa");
    }

    /**
     * The order of the checks decides the result when a value sits in more than one list. For
     * example, "m4a" is in both the audio and video lists, and because audio is tested first the
     * result is extension_music. A null argument gets past every indexOf check with -1 and then
     * throws NullPointerException at the "pdf" comparison, so callers must pass a non-null string.
     */
    public int getFileType(String  strType)
    {
        if (g_def_photo_file.indexOf(strType)>=0)
        {
            return R.drawable.extension_photo;
        }
        else if(g_def_audio_file.indexOf(strType)>=0)
        {
            return R.drawable.extension_music;
        }
        else if(g_def_video_file.indexOf(strType)>=0)
        {
            return R.drawable.extension_movie;
        }
        else if(g_def_zip_file.indexOf(strType)>=0)
        {
            return R.drawable.extension_zip;
        }
        else if(g_def_doc_file.indexOf(strType)>=0)
        {
            return R.drawable.extension_word;
        }
        else if(g_def_web_file.indexOf(strType)>=0)
        {
            return R.drawable.extension_html;
        }
        else if(g_def_xsl_file.indexOf(strType)>=0)
        {
            return R.drawable.extension_excel;
        }
        else if(g_def_ppt_file.indexOf(strType)>=0)
        {
            return R.drawable.extension_ppt;
        }
        else if(g_def_ttf_file.indexOf(strType)>=0)
        {
            // Font extensions get the same default icon as an unknown extension.
            return R.drawable.extension_default;
        }
        else if (strType.equals("pdf"))
        {
            return R.drawable.extension_pdf;
        }
        else if(g_def_txt_file.indexOf(strType)>=0)
        {
            return R.drawable.extension_txt;
        }
        else if (strType.equals("psd"))
        {
            return R.drawable.extension_psd;
        }
        else if (strType.equals("ai"))
        {
            return R.drawable.extension_ai;
        }
        else
        {
            // Reached for anything unmatched, including an empty string and any upper-case
            // spelling.
            return R.drawable.extension_default;
        }
    }
}
