/*
 * Persists a subclass's own fields to SharedPreferences by reflection. save writes each declared
 * field under its field name as the key, loadData reads those keys back into the fields, and clear
 * wipes the file. The file name comes from the runtime class, so each subclass gets its own file.
 * Only String, Character, Charset, int/Integer, boolean/Boolean, Long and Float fields are
 * handled; fields of other types are skipped on both paths. Call loadData after the subclass is
 * fully built, because values set earlier would be reset by its field initializers.
 */
package com.sytanex.android.data.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tcsos.util.FieldUtil;

import java.lang.reflect.Field;
import java.nio.charset.Charset;

public class ManagePreference
{

	// 1. 每一个子类都拥有一个自己的 SharePreference 使用本身类的名称作为 SharePreference 的名称
	// 2. 子类需要获得 SharePreference 的时候，调用 父类 将字段的值保存到 SharePreference 的方法
	// 3. 对应每一个子类，可以调用本类的一个 default 方法，将其值保存。
	// 4. 反射的 Field 可能会出现异常，因此必须要做一个异常处理，或者不处理
	// 5. getSharedPreferences 的时候，创建一个 xml 文件，可以用 子类的类名作为名称
		
	private final static String mTag = "ManagePreference"; // TAG
	/**
	 * Used only to open the preference file, so it has to be non-null before any save, load or
	 * clear.
	 */
	private Context mContext; // 上下文对象

	// 构造方法
	public ManagePreference( Context context )
	{
		this.mContext = context;
	}

	/*
	 * 获取子类句柄
	 */
	public static ManagePreference getIntent( Context context )
	{
		// Returns a plain ManagePreference, not a subclass, so its file is named after this class.
		return new ManagePreference( context );
	}

	/*
	 * 保存字段
	 */
	public void save()
	{
		// getClass gives the runtime subclass, for example ConfigObject, rather than
		// ManagePreference.
		Class<?> tObjectClass = this.getClass();

		//使用反射拿到这个子类的类名作为 xml 的名称
		SharedPreferences tPreferences = this.getPreferences( tObjectClass );
		SharedPreferences.Editor tEditor = tPreferences.edit();// 获得写入器

		// 获取所有的字段
		Field[] tFields = tObjectClass.getDeclaredFields();
		// getDeclaredFields covers only fields declared by that subclass, not inherited ones. An
		// exception stops the loop, but the commit below still runs, so the fields written before
		// it are kept.
		try
		{
			for ( Field mField : tFields )
			{
				// 写入 key - value
				this.writePreferences( mField, tEditor, this );
			}
		}
		catch ( IllegalArgumentException e )
		{
			Log.e( mTag, "save Error：" + e.getMessage() );
		}
		catch ( IllegalAccessException e )
		{
			Log.e( mTag, "save Error：" + e.getMessage() );
		}

		// 保存到本地
		tEditor.commit();
	}

	public void clear()
	{
		Class<?> tObjectClass = this.getClass();
		//使用反射拿到这个子类的类名作为 xml 的名称
		SharedPreferences tPreferences = this.getPreferences( tObjectClass );

		SharedPreferences.Editor tEditor = tPreferences.edit();//获得编辑器
		
		// Drops every key in this class's file; fields already in memory keep their current
		// values.
		tEditor.clear();
		// commit writes synchronously on the calling thread.
		tEditor.commit();
	}
	
	/*
	 * 读取数据
	 */
	public void loadData()
	{
		// Any exception ends the loop, so fields after the failing one stay unloaded; errors are
		// only logged.
		try
		{
			Class<?> tObjectClass = this.getClass();
			SharedPreferences tPreferences = this.getPreferences( tObjectClass );
			
			Field[] tFields = tObjectClass.getDeclaredFields(); // 获取所有的字段
			for ( Field mField : tFields )
			{
				String iValue = getFieldFromSp( mField, tPreferences );
				// Null means the key is absent or the type is not handled; the field then keeps
				// its initializer value.
				if ( iValue != null )
				{
					FieldUtil.setValueToField( mField, this, iValue );
				}
			}
		}
		catch ( InstantiationException e )
		{
			Log.v( mTag, "loadData Error：" + e.getMessage() );
		}
		catch ( IllegalAccessException e )
		{
			Log.v( mTag, "loadData Error：" + e.getMessage() );
		}
		catch ( Exception e )
		{
			Log.v( mTag, "loadData Error：" + e.getMessage() );
		}
		
	}

	/*
	 * 获取对应的字段把SharedPreferences里面的东西包装为String
	 */
	private String getFieldFromSp( Field mField, SharedPreferences mPreferences )
	{
		String iValue = null;

		// 获得字段的数据类型
		mField.setAccessible( true );
		Class<?> mFildType = mField.getType();

		// Checking contains first keeps the fallbacks below ("" , 0, false) from ever reaching a
		// field.
		if ( mPreferences.contains( mField.getName() ) )
		{ // 存在此KEY 则直接获取返回
			// Character and Charset are saved through String.valueOf, so they are read back as
			// strings and converted by FieldUtil.
			if ( String.class == mFildType || Character.class == mFildType || Charset.class == mFildType ) // String、Character或者Charset类型
			{
				iValue = mPreferences.getString( mField.getName(), "" );
			}
			else if ( ( int.class == mFildType ) || ( Integer.class == mFildType ) ) // int 类型
			{
				iValue = String.valueOf( mPreferences.getInt( mField.getName(), 0 ) );
			}
			else if ( ( boolean.class == mFildType ) || ( Boolean.class == mFildType ) ) // Boolean 类型
			{
				iValue = String.valueOf( mPreferences.getBoolean( mField.getName(), false ) );
			}
			else if ( Long.class == mFildType ) // Long 类型
			{
				iValue = String.valueOf( mPreferences.getLong( mField.getName(), 0 ) );
			}
			else if ( Float.class == mFildType ) // Float类型
			{
				iValue = String.valueOf( mPreferences.getFloat( mField.getName(), 0 ) );
			}
		}
		
		return iValue;
	}
	
	/*
	 * 写入字段到 sharedPreferences
	 */
	private void writePreferences( Field mField, SharedPreferences.Editor mEditor,
			ManagePreference mManagePreferences ) throws IllegalArgumentException,
			IllegalAccessException
	{
		// setAccessible lets private fields be read as well.
		mField.setAccessible( true );
		Class<?> fildType = mField.getType();
		if ( String.class == fildType || Character.class == fildType || Charset.class == fildType )
		{ // String、Character或者Charset类型
			mEditor.putString( mField.getName(), String.valueOf( mField.get( mManagePreferences ) ) );
		}
		else if ( ( int.class == fildType ) || ( Integer.class == fildType ) )
		{ // int 类型
			Object iValue = mField.get( mManagePreferences );
			// A null boxed value writes nothing, so any value stored earlier under that key stays
			// in place.
			if ( iValue != null )
			{
				mEditor.putInt( mField.getName(), ( Integer ) iValue );
			}
		}
		else if ( ( boolean.class == fildType ) || ( Boolean.class == fildType ) )
		{ // Boolean 类型
			Object iValue = mField.get( mManagePreferences );
			if ( iValue != null )
			{
				mEditor.putBoolean( mField.getName(), ( Boolean ) iValue );
			}
		}
		else if ( Long.class == fildType )
		{ // Long 类型
			Object iValue = mField.get( mManagePreferences );
			if ( iValue != null )
			{
				mEditor.putLong( mField.getName(), ( Long ) iValue );
			}
		}
		else if ( Float.class == fildType )
		{ // Float类型
			Object iValue = mField.get( mManagePreferences );
			if ( iValue != null )
			{
				mEditor.putFloat( mField.getName(), ( Float ) iValue );
			}
		}
	}

	private SharedPreferences getPreferences( Class<?> classObj )
	{
		// The file name is the simple class name in lower case, so ConfigObject gives
		// configobject; MODE_PRIVATE limits the file to this app.
		return mContext.getSharedPreferences( classObj.getSimpleName().toLowerCase(),
				Context.MODE_PRIVATE );
	}

}
