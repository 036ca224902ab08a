package com.prilavia.littlebee.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Preference属性存储
 *
 */
public class PreferenceStore
{
	/**
	 * Shared by every instance and set only once, so only the first context passed to getInstance
	 * is used. Every PreferenceStore returned reads and writes the same default preferences.
	 */
	private static SharedPreferences prefs;

	/**
	 * 获得类的实例
	 *
	 * @param context 用来获得SharedPreferences的上下文环境
	 * @return PreferenceStore实例
	 */
	public static PreferenceStore getInstance(Context context)
	{
		if (prefs == null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return new PreferenceStore();
	}



	/**
	 * 设置boolean属性
	 *
	 * @param key   属性的键
	 * @param value 值
	 */
	public void setBoolean(String key, boolean value)
	{
		// commit() writes synchronously and blocks the calling thread until the value is stored.
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * 获得boolean属性值
	 *
	 * @param key       属性的键
	 * @param dftValue  属性的默认值
	 * @return 该boolean属性的值
	 */
	public boolean getBoolean(String key, boolean dftValue)
	{
		return prefs.getBoolean(key, dftValue);
	}

	/**
	 * 设置String属性
	 *
	 * @param key   属性的键
	 * @param value 值
	 */
	public void setString(String key, String value)
	{
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * 获得String属性值
	 *
	 * @param key      属性的键
	 * @param dftValue 属性的默认值
	 * @return 该String属性的值
	 */
	public String getString(String key, String dftValue)
	{
		return prefs.getString(key, dftValue);
	}


	/**
	 * 设置Object属性
	 *
	 * @param key   属性的键
	 * @param value 值
	 */
	public void setObject(String key, Object value){
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			// The value must be Serializable. Otherwise the IOException is caught and nothing is
			// stored under the key.
			oos.writeObject(value);
			// The DEFAULT flag here must match the flag used to decode in getObject, or the stored
			// text will not round-trip.
			String objectVal = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
			prefs.edit().putString(key, objectVal).commit();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (baos != null)
			{
				try
				{
					baos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (oos != null)
			{
				try
				{
					oos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获得序列化Object
	 *
	 * @param key       属性的键
	 * @return 该Object，读取失败时为null
	 */
	public Object getObject(String key){
		Object object = null;
		// A missing key reads as an empty payload. The stream then fails inside the try, and the
		// method returns null.
		byte[] preVal = Base64.decode(prefs.getString(key, "").getBytes(),Base64.DEFAULT);
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		try
		{
			bis = new ByteArrayInputStream(preVal);
			ois = new ObjectInputStream(bis);
			object = ois.readObject();
		}
		catch (ClassNotFoundException e)
		{
			// 忽略，返回null
		}
		catch (Exception e)
		{
			// 忽略，返回null
		}
		finally
		{
			if (bis != null)
			{
				try
				{
					bis.close();
				}
				catch (IOException e)
				{
					// 忽略关闭异常
				}
			}
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (IOException e)
				{
					// 忽略关闭异常
				}
			}
		}
		return object;
	}
}
