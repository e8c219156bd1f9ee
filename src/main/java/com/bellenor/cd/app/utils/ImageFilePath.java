package com.bellenor.cd.app.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Turns a picture Uri from the gallery or the document picker into a file path, where the provider
 * exposes one. Returns null when it does not (the caller then falls back to the Uri itself).
 */
public abstract class ImageFilePath {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		if (DocumentsContract.isDocumentUri(context, uri)) {
			final String docId = DocumentsContract.getDocumentId(uri);
			switch (uri.getAuthority()) {
				case "com.android.externalstorage.documents": {
					// "primary:DCIM/a.jpg" is a path on the primary shared storage.
					final String[] split = docId.split(":", 2);
					if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
						return Environment.getExternalStorageDirectory() + "/" + split[1];
					}
					return null;
				}
				case "com.android.providers.downloads.documents": {
					if (docId.startsWith("raw:")) return docId.substring(4);
					try {
						Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
						return getDataColumn(context, contentUri, null, null);
					} catch (NumberFormatException ex) {
						return null;
					}
				}
				case "com.android.providers.media.documents": {
					// "image:123" is row 123 of the media store table of that type.
					final String[] split = docId.split(":", 2);
					if (split.length != 2) return null;
					Uri contentUri;
					switch (split[0]) {
						case "image": contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; break;
						case "video": contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; break;
						case "audio": contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; break;
						default: return null;
					}
					return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
				}
				default:
					return null;
			}
		}

		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		final String column = MediaStore.MediaColumns.DATA;
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				String path = index >= 0 ? cursor.getString(index) : null;
				return TextUtils.isEmpty(path) ? null : path;
			}
		} catch (RuntimeException ex) {
			// A provider without the column, or one that refuses the query, has no path to give.
		}
		return null;
	}
}
