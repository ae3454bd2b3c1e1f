package kr.co.dalrotec.pdfviewer.custom;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference를 쉽게 쓰기 위한 Util 클래스.
 */
public class CustomSharedPreference
{
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private Context mContext;

    public CustomSharedPreference(Context context)
    {
        mContext = context;
        // Every instance opens the same private file "Catharsis", so a key written through one
        // instance is visible to all others.
        sharedPreferences = mContext.getSharedPreferences("Catharsis", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }


    /**
     * 값 넣기
     * @param key
     * @param value
     */
    public void putValue(String key, int value)
    {
        editor.putInt(key, value);
        // commit() writes synchronously, so the value is stored before putValue returns.
        editor.commit();
    }

    public void putValue(String key, String value)
    {
        editor.putString(key, value);
        editor.commit();
    }

    public void putValue(String key, boolean value)
    {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 값 반환
     * @param key
     * @return 값이 없을 시 "" 반환
     */
    public String getStringValue(String key)
    {
        return sharedPreferences.getString(key, "");
    }

    /**
     * 값 반환
     * @param key
     * @return 값이 없을 시 -1 반환
     */
    public int getIntValue(String key)
    {
        // -1 also means "absent", so a stored -1 cannot be told apart from a missing key.
        return sharedPreferences.getInt(key, -1);
    }

    /**
     * 값 반환
     * @param key
     * @return 값이 없을 시 false 반환
     */
    public boolean getBooleanValue(String key)
    {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * 값 반환
     * @param key
     * @return 값이 없을 시 초기 설정값 반환
     */
    public boolean getBooleanValue(String key, boolean defValue)
    {
        return sharedPreferences.getBoolean(key, defValue);
    }

}
