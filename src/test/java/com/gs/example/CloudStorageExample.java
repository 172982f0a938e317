/*
 * Runs the whole SDK flow once against a local CloudSaveServer with a 1 MiB quota and prints each
 * result. The flow is init, upload of a two-file save, fetch, download into a fresh folder,
 * re-login with a new token, the archive manager screen with both panels filled, the email popup,
 * then delete and a final fetch. Every SDK call goes through call(), which waits on an SdkResult
 * and prints either the error code and message or each key=value of the success Bundle. The order
 * of steps matters: download and delete use the id the fetch returned, and the screen shows a
 * cloud save only because the upload came first.
 */
package com.gs.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.GSPopupWindow;
import com.gs.android.cloudstorage.CloudStorageHelper;
import com.gs.android.cloudstorage.CloudStorageServiceImpl;
import com.gs.cloudstorage.CSConfig;
import com.gs.cloudstorage.archive.ArchiveManagerActivity;
import com.gs.stub.server.CloudSaveServer;
import com.gs.support.SdkResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Plays a game and the SDK core against the cloud-save server stand-in, printing each result.
 * Run: mvn -B test -Dtest=CloudStorageExample
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageExample {
  /**
   * Device time in milliseconds since the epoch, given with the upload and to the screen; the
   * server returns it as archiveTime.
   */
  private static final long SAVED_AT = 1_767_000_000_000L;

  @Test
  public void run() throws Exception {
    CloudSaveServer server = new CloudSaveServer("10001", 1024 * 1024);
    Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    UserModel.getInstance().setUser(new User(1, "player-1", "token-1"));
    CloudStorageHelper.init(game, "Example Game", "10001", "example-key",
        List.of("http://localhost:" + server.baseUrl().split(":")[2]));
    // Idles the main looper until the first host is the one the server's config names.
    SdkResult.until(() -> CSConfig.hosts.get(0).equals(server.baseUrl()));
    System.out.println("init: hosts from the remote config " + CSConfig.hosts);

    File save = Files.createTempDirectory("save").toFile();
    Files.writeString(new File(save, "slot1.dat").toPath(), "level=3;gold=120");
    Files.writeString(new File(save, "settings.cfg").toPath(), "sound=on");
    call(r -> CloudStorageHelper.uploadArchive(game, save.getPath(), "Level 3", SAVED_AT, r),
        "uploadArchive");
    // Kept for its "id", which the download and delete below use to name the archive.
    Bundle info = call(r -> CloudStorageHelper.fetchArchiveInfo(game, r), "fetchArchiveInfo");

    File copy = Files.createTempDirectory("copy").toFile();
    call(r -> CloudStorageHelper.downloadArchive(game, info.getString("id"), copy.getPath(), r),
        "downloadArchive");
    for (File file : copy.listFiles()) {
      System.out.println("  downloaded " + file.getName() + ": " + Files.readString(file.toPath()));
    }

    UserModel.getInstance().setUser(new User(1, "player-1", "token-2"));
    // The same uid logs in again with token-2. On registering a known uid, the server keeps the
    // account's archive and takes the new token.
    new CloudStorageServiceImpl().resetRegisterInfo("player-1", "token-2", null);
    System.out.println("resetRegisterInfo: player-1 logged in again with token-2");

    call(r -> CloudStorageHelper.openArchiveManager(game, save.getPath(), "Level 3", SAVED_AT, r),
        "openArchiveManager");
    Intent started = shadowOf(game).getNextStartedActivity();
    Activity screen = Robolectric.buildActivity(ArchiveManagerActivity.class, started).setup().get();
    // Waits for both panels, so the texts printed below are the loaded ones.
    SdkResult.until(() -> screen.findViewById(id(screen, "cs_id_remote_panel")).isShown()
        && screen.findViewById(id(screen, "cs_id_local_panel")).isShown());
    for (String name : Arrays.asList("cs_id_local_desc", "cs_id_local_time", "cs_id_local_size",
        "cs_id_remote_desc", "cs_id_remote_time", "cs_id_remote_size")) {
      System.out.println("  screen " + name + ": "
          + ((TextView) screen.findViewById(id(screen, name))).getText());
    }
    screen.findViewById(id(screen, "cs_id_close")).performClick();
    System.out.println("  Close finishes the screen: " + screen.isFinishing());

    GSPopupWindow popup = new GSPopupWindow(game, 600, 400,
        List.of("player@example.com", "player@example.org"),
        item -> System.out.println("popup: tapped " + item));
    popup.showAtLocation(game.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    ViewGroup rows = popup.getContentView().findViewById(id(game, "gs_id_ll_email_list_content"));
    System.out.println("popup: " + rows.getChildCount() + " rows, showing " + popup.isShowing());
    rows.getChildAt(1).performClick();
    System.out.println("popup: showing after the tap " + popup.isShowing());

    call(r -> CloudStorageHelper.deleteArchive(game, info.getString("id"), r), "deleteArchive");
    // After the delete, this fetch prints a success with no keys.
    call(r -> CloudStorageHelper.fetchArchiveInfo(game, r), "fetchArchiveInfo");
    server.stop();
  }

  /**
   * Returns the success Bundle, or null when the call reported an error.
   */
  private static Bundle call(Consumer<SdkResult> call, String name) {
    SdkResult result = new SdkResult();
    call.accept(result);
    result.await();
    if (result.error != null) {
      System.out.println(name + ": failed " + result.error.getCode() + " "
          + result.error.getMessage());
      return null;
    }
    StringBuilder text = new StringBuilder();
    // Prints each key=value in the Bundle's key order; an empty Bundle prints "success { }".
    for (String key : result.data.keySet()) {
      text.append(' ').append(key).append('=').append(result.data.get(key));
    }
    System.out.println(name + ": success {" + text + " }");
    return result.data;
  }

  private static int id(Activity activity, String name) {
    return ResourceUtil.getId(activity, name);
  }
}
