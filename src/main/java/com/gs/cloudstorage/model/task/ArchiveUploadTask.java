/*
 * Runs one upload on the calling thread. The save at localFilePath is zipped into memory, the
 * account and details go in the query string built by archiveUrl, and the zip bytes are posted to
 * the first host. The parsed envelope goes to onSuccess whatever its HTTP status, and only a
 * missing body or an exception becomes onError. archiveUrl is also used by ArchiveDownloadTask so
 * that both send the same account fields.
 */
package com.gs.cloudstorage.model.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gs.cloudstorage.CSConfig;
import com.gs.cloudstorage.model.CSCallback;
import com.gs.cloudstorage.model.CSRespBase;
import com.gs.cloudstorage.model.request.ArchiveBaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Packs the save at localFilePath (a folder's files, or the one file) as archive.zip and sends it
 * to the first of CSConfig.hosts, with the description, device time and account in the query.
 * Reports the parsed response on the calling thread; the caller checks its code.
 */
public class ArchiveUploadTask implements Runnable {
  private final String gameId;
  private final String uid;
  private final String accessToken;
  private final String channelId;
  private final Map<String, String> ext;
  private final String descString;
  private final long deviceTime;
  private final String gameVersion;
  private final String localFilePath;
  private final CSCallback<CSRespBase<Void>> callback;

  public ArchiveUploadTask(String gameId, String uid, String accessToken, String channelId,
      Map<String, String> ext, String descString, long deviceTime, String gameVersion,
      String localFilePath, CSCallback<CSRespBase<Void>> callback) {
    this.gameId = gameId;
    this.uid = uid;
    this.accessToken = accessToken;
    this.channelId = channelId;
    this.ext = ext;
    this.descString = descString;
    this.deviceTime = deviceTime;
    this.gameVersion = gameVersion;
    this.localFilePath = localFilePath;
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.onStart();
    try {
      File save = new File(localFilePath);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // The stream is closed before the bytes are read, so the zip's closing directory is included
      // in the array.
      try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
        // Entry names start empty for a folder, so its children sit at the root of the zip.
        add(zip, save, save.isFile() ? save.getName() : "");
      }
      HttpUrl url = archiveUrl("/archive/upload", gameId, uid, accessToken, channelId, ext,
          gameVersion).addQueryParameter("desc", descString)
          .addQueryParameter("deviceTime", String.valueOf(deviceTime))
          .addQueryParameter("fileName", "archive.zip").build();
      // The whole zip is held in memory, so the body size equals the compressed size of the save.
      Request request = new Request.Builder().url(url)
          .post(RequestBody.create(bytes.toByteArray(), MediaType.get("application/zip"))).build();
      try (Response response = ArchiveBaseRequest.CLIENT.newCall(request).execute()) {
        // The status is not checked; the caller decides from the envelope's code.
        CSRespBase<Void> data = new Gson().fromJson(response.body().string(),
            new TypeToken<CSRespBase<Void>>() {
            }.getType());
        // Gson returns null for an empty body, and that is reported as an error rather than as a
        // success with no data.
        if (data == null) {
          throw new IOException("empty response");
        }
        callback.onSuccess(data);
      }
    } catch (Exception e) {
      callback.onError(e);
    }
    callback.onFinish();
  }

  private static void add(ZipOutputStream zip, File file, String name) throws IOException {
    if (file.isDirectory()) {
      for (File child : file.listFiles()) {
        // Example: folder "save" with a.dat and sub/b.dat gives the entries "a.dat" and
        // "sub/b.dat", and a lone file keeps its own name.
        add(zip, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
      }
    } else {
      zip.putNextEntry(new ZipEntry(name));
      // Each file's bytes are written as one entry, and closeEntry ends it before the next entry
      // starts.
      Files.copy(file.toPath(), zip);
      zip.closeEntry();
    }
  }

  /**
   * The address of an archive call on the first host, with the account in its query.
   */
  static HttpUrl.Builder archiveUrl(String path, String gameId, String uid, String accessToken,
      String channelId, Map<String, String> ext, String gameVersion) {
    // Reads the current host list at call time, and a path with a leading slash replaces any path
    // on that host.
    HttpUrl.Builder url = HttpUrl.get(CSConfig.hosts.get(0)).resolve(path).newBuilder();
    for (Map.Entry<String, String> param : ArchiveBaseRequest.accountParams(gameId, uid,
        accessToken, channelId, ext).entrySet()) {
      // Null account fields are left out of the query, matching the form requests.
      if (param.getValue() != null) {
        url.addQueryParameter(param.getKey(), param.getValue());
      }
    }
    url.addQueryParameter("gameVersion", gameVersion);
    return url;
  }
}
