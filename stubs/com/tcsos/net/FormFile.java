// Stand-in for the maker's helper library (com.tcsos): one file part of a multipart/form-data post.
package com.tcsos.net;

import java.io.File;

public class FormFile {
	public String mFileName;
	public File mFile;
	public String mParameterName;
	public String mContentType;

	public FormFile(String fileName, File file, String parameterName, String contentType) {
		mFileName = fileName;
		mFile = file;
		mParameterName = parameterName;
		mContentType = contentType;
	}
}
