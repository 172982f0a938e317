/*
 * Runs one download on the calling thread, with no host fallback, so each callback arrives on that
 * thread. The address is built with ArchiveUploadTask.archiveUrl, and the call uses the shared
 * client from ArchiveBaseRequest. onFinish follows every outcome.
 */
package com.gs.cloudstorage.model.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gs.cloudstorage.model.CSCallback;
import com.gs.cloudstorage.model.CSRespBase;
import com.gs.cloudstorage.model.request.ArchiveBaseRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the archive by its id from the first of CSConfig.hosts and unpacks it at
 * localFilePath (into the folder, or beside the one file). A JSON answer is the server's failure.
 */
public class ArchiveDownloadTask implements Runnable {
  private final String gameId;
  private final String uid;
  private final String accessToken;
  private final String channelId;
  private final Map<String, String> ext;
  private final String archiveInfoId;
  private final String gameVersion;
  private final String localFilePath;
  private final CSCallback<Void> callback;

  public ArchiveDownloadTask(String gameId, String uid, String accessToken, String channelId,
      Map<String, String> ext, String archiveInfoId, String gameVersion, String localFilePath,
      CSCallback<Void> callback) {
    this.gameId = gameId;
    this.uid = uid;
    this.accessToken = accessToken;
    this.channelId = channelId;
    this.ext = ext;
    this.archiveInfoId = archiveInfoId;
    this.gameVersion = gameVersion;
    this.localFilePath = localFilePath;
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.onStart();
    try {
      // archiveUrl reads the first of CSConfig.hosts when the task runs, and an empty list throws
      // inside this try, which ends in onError.
      HttpUrl url = ArchiveUploadTask.archiveUrl("/archive/download", gameId, uid, accessToken,
          channelId, ext, gameVersion).addQueryParameter("id", archiveInfoId).build();
      Request request = new Request.Builder().url(url).build();
      try (Response response = ArchiveBaseRequest.CLIENT.newCall(request).execute()) {
        // A non-2xx status is thrown as an IOException and reported through onError.
        if (!response.isSuccessful()) {
          throw new IOException("HTTP " + response.code());
        }
        MediaType type = response.body().contentType();
        // A content type whose subtype is json, such as application/json, means the server sent an
        // error envelope instead of the archive, and it goes to onFailure with its msg and code.
        if (type != null && "json".equals(type.subtype())) {
          CSRespBase<Void> data = new Gson().fromJson(response.body().string(),
              new TypeToken<CSRespBase<Void>>() {
              }.getType());
          callback.onFailure(data.getMsg(), data.getCode());
        } else {
          unzip(new ZipInputStream(response.body().byteStream()), new File(localFilePath));
          // Void success carries null, so callers react to the call only.
          callback.onSuccess(null);
        }
      }
    } catch (Exception e) {
      callback.onError(e);
    }
    // This runs after the try, so onFinish follows success, failure and error alike.
    callback.onFinish();
  }

  private static void unzip(ZipInputStream zip, File target) throws IOException {
    // An existing file at the target means its folder is the unpack root, and any other path is
    // used as the folder itself.
    File dir = target.isFile() ? target.getParentFile() : target;
    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
      // Entry names are taken as relative paths under the root, as the upload task writes them.
      File file = new File(dir, entry.getName());
      // Parent folders are created first, so nested entries like "sub/b.dat" have a place to land.
      file.getParentFile().mkdirs();
      // This copies only the current entry's bytes, because the zip stream ends each entry at its
      // boundary, and it overwrites any existing file.
      Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
