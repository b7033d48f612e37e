package com.dalvomex.social.entity;

/**
 * A photo of a post: the file at a path, or bytes with a file name (whose extension gives the type).
 */
public class UploadedFile {
	private String fileName;
	private byte[] data;

	public UploadedFile(String path) {
		this.fileName = path;
	}

	public UploadedFile(String fileName, byte[] data) {
		this.fileName = fileName;
		this.data = data;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getData() {
		return data;
	}
}
