/*
 * Describes one file attached to a post: its name, extension, local path, an optional
 * java.io.File, a server resource id, a download URL, the post time and a FileType. It has no Gson
 * annotations and is filled through its setters.
 */
package com.dorvono.protocol;

import app.util.AttachConstants;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the field set alters the derived one and breaks
 * reading of older serialized copies.
 */
public class Attachment implements Serializable {

	/**
	 * The string fields start empty and the time starts at 0, so an unset attachment has no null
	 * there. Only fileUrl has no initializer and stays null until it is set.
	 */
	String fileName = "";
	String fileExtension = "";
	String filePath = "";
	long attachmentPostTime = 0;
	/**
	 * A serialized java.io.File keeps only its path, not the file's bytes.
	 */
	java.io.File file;
	String fileResourseId = "";
	/**
	 * Falls back to FileType.image when no type is ever set.
	 */
	AttachConstants.FileType fileType = AttachConstants.FileType.image;
	private String fileUrl;

	public long getAttachmentPostTime() {
		return attachmentPostTime;
	}

	public java.io.File getFile() {
		return file;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileResourseId() {
		return fileResourseId;
	}

	public AttachConstants.FileType getFileType() {
		return fileType;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setAttachmentPostTime(long attachmentPostTime) {
		this.attachmentPostTime = attachmentPostTime;
	}

	public void setFile(java.io.File file) {
		this.file = file;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileResourseId(String fileResourseId) {
		this.fileResourseId = fileResourseId;
	}

	public void setFileType(AttachConstants.FileType fileType) {
		this.fileType = fileType;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
