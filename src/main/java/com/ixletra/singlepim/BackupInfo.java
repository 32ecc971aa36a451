/*
 * Holds one backup's id, time and count; toString leaves out the count.
 */
package com.ixletra.singlepim;

/**
 * 保存备份信息
 */
public class BackupInfo {
	
	public String id;
	
	// 备份时间
	public String time;
	
	public int count;
	
	@Override
	public String toString() {
		return "BackupInfo [id=" + id + ", time=" + time + "]";
	}
	
	
}
