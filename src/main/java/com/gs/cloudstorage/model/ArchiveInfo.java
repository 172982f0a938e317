package com.gs.cloudstorage.model;

/**
 * Metadata of one archive: its id, size in bytes, time and description. The fragment formats the
 * time as epoch milliseconds.
 */
public class ArchiveInfo {
  private String id;
  private long archiveSize;
  private long archiveTime;
  private String archiveDesc;

  public String getId() {
    return id;
  }

  public long getArchiveSize() {
    return archiveSize;
  }

  /**
   * Only the size, time and description have setters; the id is set only when the object is filled
   * in some other way.
   */
  public void setArchiveSize(long archiveSize) {
    this.archiveSize = archiveSize;
  }

  public long getArchiveTime() {
    return archiveTime;
  }

  public void setArchiveTime(long archiveTime) {
    this.archiveTime = archiveTime;
  }

  public String getArchiveDesc() {
    return archiveDesc;
  }

  public void setArchiveDesc(String archiveDesc) {
    this.archiveDesc = archiveDesc;
  }
}
