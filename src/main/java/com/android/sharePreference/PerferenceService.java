/*
 * Keeps string settings in the shared preferences file named "olay" and reads them back. Each of
 * the thirteen setter methods opens that file, writes one value under its own fixed key and
 * commits it. put() is the only reader: it collects all thirteen keys into a new map. Callers
 * share no state through this class beyond the Context; the stored file itself holds the shared
 * data.
 */
package com.android.sharePreference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PerferenceService {
    /**
     * Set by the constructor and used by every method to open the preferences file, so a null
     * Context makes each call throw a NullPointerException.
     */
    private Context context=null;

    public  PerferenceService(Context context){
        this.context= context;
    }
    /**
     * Stores the value under the key "username"; setters with other keys follow the same open,
     * edit, put and commit steps.
     */
    public void save(String Username){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("username",Username);
        // commit() writes the change to storage before returning, and a later put() reads the
        // value back under the same key.
        editor.commit();

    }
    public void saveKw(String  kwNo){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("kwNo",kwNo);
        editor.commit();
    }
    public void saveDw(String dwNo){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("dwNo",dwNo);
        editor.commit();
    }
    public void saveCYSID(String cysNo){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("cysID",cysNo);
        editor.commit();
    }
    public void saveCYSName(String cysName){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("cysName",cysName);
        editor.commit();
    }
    public void saveCYSList(String cysList){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("cysList",cysList);
        editor.commit();
    }
    public void saveCMDList(String cmdList){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("cmdList",cmdList);
        editor.commit();
    }
    /**
     * Stores the value under the key "version", not a key named after this method.
     */
    public void versionNo(String ver){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("version",ver);
        editor.commit();

    }
    /**
     * Stores the url under the key "apkUrl", which put() returns under that same key.
     */
    public  void versionUpdate(String url){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("apkUrl",url);
        editor.commit();

    }
    /**
     * Stores the text under the key "KQ_TIPS".
     */
    public  void zdtsInfo(String info){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("KQ_TIPS",info);
        editor.commit();

    }
    /**
     * Stores the value under the key "IMEI".
     */
    public void  saveEMI(String emiString){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("IMEI",emiString);
        editor.commit();
    }
    public void saveKQ_WZMCD(String  KQ_WZMCD){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("KQ_WZMCD",KQ_WZMCD);
        editor.commit();
    }
    public void saveUpload_imgPath(String uploadImgUrl){
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        SharedPreferences.Editor editor=preference.edit();
        editor.putString("uploadImgUrl",uploadImgUrl);
        editor.commit();

    }
    /**
     * Reads rather than writes: it builds a new HashMap holding all thirteen keys written by the
     * setters. A key that was never saved maps to "", so an unset value and a saved empty string
     * look the same. For example, after only save("a"), the map holds username "a" and "" for the
     * other twelve keys.
     */
    public Map<String, String> put(){
        Map<String,String> map=new HashMap<String, String>();
        SharedPreferences preference=context.getSharedPreferences("olay", Context.MODE_APPEND);
        map.put("username", preference.getString("username", ""));
        map.put("kwNo", preference.getString("kwNo",""));
        map.put("dwNo", preference.getString("dwNo",""));
        map.put("cysID", preference.getString("cysID",""));
        map.put("cysName", preference.getString("cysName",""));
        map.put("cysList", preference.getString("cysList",""));
        map.put("cmdList", preference.getString("cmdList",""));
        map.put("version",preference.getString("version",""));
        map.put("IMEI",preference.getString("IMEI",""));
        map.put("KQ_TIPS",preference.getString("KQ_TIPS",""));
        map.put("apkUrl",preference.getString("apkUrl",""));
        map.put("KQ_WZMCD",preference.getString("KQ_WZMCD",""));
        map.put("uploadImgUrl",preference.getString("uploadImgUrl",""));

        return map;
    }
}
