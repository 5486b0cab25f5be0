/*
 * Resolves resource ids by name at runtime through reflection on the app's generated R inner
 * classes. getInstance builds one shared instance, which loads each R$ class from the first
 * context's package name. Later contexts are ignored. Each getter passes its class and a field
 * name to findResourceId. The constructor also fills ExchangeConstants.sample_appIcon, if still
 * null, with eight copies of one drawable id.
 */
package com.solsalio.Public;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceIds {
	private Context context;
	/**
	 * Static, so every lookup uses the classes loaded by the first constructed instance.
	 */
	private static Class idClass = null;
	private static Class drawableClass = null;
	private static Class layoutClass = null;
	private static Class animClass = null;
	private static Class styleClass = null;
	private static Class stringClass = null;

	private static ResourceIds instance;

	private ResourceIds(Context context) {
		this.context = context;
		try {
			drawableClass = Class.forName(context.getPackageName() + ".R$drawable");
			layoutClass = Class.forName(context.getPackageName() + ".R$layout");
			idClass = Class.forName(context.getPackageName() + ".R$id");
			animClass = Class.forName(context.getPackageName() + ".R$anim");
			styleClass = Class.forName(context.getPackageName() + ".R$style");
			stringClass = Class.forName(context.getPackageName() + ".R$string");
			
			
			// This must run after drawableClass is assigned, because getDrawableId needs it to be
			// set.
			if(ExchangeConstants.sample_appIcon == null) {
				ExchangeConstants.sample_appIcon = new int[]{
				getDrawableId("exchange_zhanwei"),
				getDrawableId("exchange_zhanwei"),
				getDrawableId("exchange_zhanwei"),
				getDrawableId("exchange_zhanwei"),
				getDrawableId("exchange_zhanwei"),
				getDrawableId("exchange_zhanwei"),
				getDrawableId("exchange_zhanwei"),
				getDrawableId("exchange_zhanwei"),
				};
			}
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 when the named field is missing or cannot be read. A class that never loaded
	 * throws IllegalArgumentException instead of returning -1.
	 */
	private int findResourceId(@SuppressWarnings("rawtypes") Class resClass, String resName) {
		int id = -1;

		if (resClass == null) {
			throw new IllegalArgumentException("ResClass is not initialized.");
		}

		try {
			Field field = resClass.getField(resName);
			// R fields are static, so the argument passed to getInt is ignored and the field's own
			// value is read.
			id = field.getInt(resName);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.warn("exchange", e.getMessage());
		}
		return id;
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance.
	 */
	public static ResourceIds getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceIds(context);
		}
		return instance;
	}

	public int getAnimId(String resName) {
		return findResourceId(animClass, resName);
	}

	public int getViewId(String resName) {
		return findResourceId(idClass, resName);
	}

	public int getDrawableId(String resName) {
		return findResourceId(drawableClass, resName);
	}

	public int getLayoutId(String resName) {
		return findResourceId(layoutClass, resName);
	}

	public int getStyleId(String resName) {
		return findResourceId(styleClass, resName);
	}
	
	public int getStringId(String resName) {
		return findResourceId(stringClass, resName);
	}
}
