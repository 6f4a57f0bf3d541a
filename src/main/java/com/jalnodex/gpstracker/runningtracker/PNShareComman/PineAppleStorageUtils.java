/*
 * Saves a list as a JSON array file under the app's internal files directory, optionally in one
 * subdirectory, and reads such a file back into a list of a given class using Gson. The overloads
 * without a path use the files directory itself. Both methods log failures through PrintString
 * instead of throwing.
 */
package com.jalnodex.gpstracker.runningtracker.PNShareComman;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PineAppleStorageUtils {

	public static void writeFileAsJsonToLocalLibrary(Context context, ArrayList array, String fileName) {
		writeFileAsJsonToLocalLibrary(context, array, null, fileName);
	}

	public static void writeFileAsJsonToLocalLibrary(Context context, ArrayList array, String path, String fileName) {
		Gson gson = new Gson();
		try {
			// The path is relative to getFilesDir, and mkdir creates only the last folder, so a
			// nested path needs its parents to exist already.
			String rPath = context.getFilesDir() + (TextUtils.isEmpty(path) ? "" : File.separator + path);

			File file = new File(rPath);
			if (!file.exists()) {
				file.mkdir();
			}
			FileWriter writer = new FileWriter(new File(file, fileName));
			// Elements are written one by one with a comma after all but the last, so two elements
			// give "[a,b]" and an empty list gives "[]".
			writer.write("[");
			for (int i = 0; i < array.size(); i++) {
				String json = gson.toJson(array.get(i)) + (i < array.size() - 1 ? "," : "");
				writer.write(json);
			}
			writer.write("]");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			PrintString.i("Write file failed : " + fileName);
		} catch (Exception e) {
			PrintString.i("Can not read file: " + e.toString());
		}
	}

	public static ArrayList readFileFromLocalLibrary(Context context, String fileName, Class<?> clss) {
		return readFileFromLocalLibrary(context, null, fileName, clss);
	}

	public static ArrayList readFileFromLocalLibrary(Context context, String path, String fileName, Class<?> clss) {
		ArrayList array = new ArrayList<>();
		Gson gson = new Gson();
		try {
			// Built the same way as the write path, so both sides locate the same file.
			File f = new File(context.getFilesDir(), (TextUtils.isEmpty(path) ? "" : path + File.separator) + fileName);
			if (f.exists()) {
				JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
				// A missing file skips reading and returns an empty list. On a parse error, the
				// elements read before it stay in the returned list.
				reader.beginArray();
				while (reader.hasNext()) {
					Object obj = gson.fromJson(reader, clss);
					array.add(obj);
				}
				reader.endArray();
				reader.close();
			}
		} catch (FileNotFoundException e) {
			PrintString.i("File not found: " + e.toString());
		} catch (Exception e) {
			PrintString.i("Can not read file: " + e.toString());
		}
		return array;
	}

}
