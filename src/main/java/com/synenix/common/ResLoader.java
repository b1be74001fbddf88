/*
 * Resolves a tag to a file name through the InitRes and reads that whole file from assets, raw
 * resources or a directory, depending on the path mode. A miss gives null, and I/O or runtime
 * exceptions are logged and also give null rather than propagating.
 */
package com.synenix.common;

import android.content.Context;

import com.synenix.sdk.helper.InitRes;
import com.synenix.sdk.helper.ResPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads an engine's resource file from where its InitRes points.
 */
public class ResLoader {
	private static LeleLog log = LeleLog.getLogger(ResLoader.class.getSimpleName());

	/**
	 * All bytes of the file that the InitRes names for the tag; null when the InitRes, its entry
	 * or the file is missing.
	 */
	public static byte[] getResDataFromLocalRes(Context context, InitRes initRes, String tag) {
		if (initRes == null || initRes.getResPath() == null)
			return null;
		String fileName = initRes.getResData().get(tag);
		if (Utils.StringIsEmpty(fileName))
			return null;
		ResPath resPath = initRes.getResPath();
		// A null path becomes empty, which for assets opens the name at the assets root.
		String path = resPath.getPath() == null ? "" : resPath.getPath();
		try {
			switch (resPath.getMode()) {
			case ASSETS:
				return Utils.readAll(context.getAssets().open(path.isEmpty() ? fileName : new File(path, fileName).getPath()));
			case RESOURCES:
				// Raw resources are looked up without their last extension, so a.dat is found as a
				// and a.b.dat as a.b.
				String name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
				int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
				if (id == 0)
					return null;
				return Utils.readAll(context.getResources().openRawResource(id));
			case SDCARD:
				File file = new File(path, fileName);
				// A missing file or a directory gives null before FileInputStream is tried.
				if (!file.isFile())
					return null;
				return Utils.readAll(new FileInputStream(file));
			default:
				return null;
			}
		} catch (IOException | RuntimeException e) {
			log.printError("res " + fileName + " not loaded:" + e);
			return null;
		}
	}
}
