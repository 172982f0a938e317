/*
 * Shared fixture for the cloud-save tests. The constructor starts a CloudSaveServer for game 10001
 * with a 64 KiB quota, resumes an activity and logs in player-1. It then inits the helper with the
 * server as its only host, calls resetRegisterInfo with nulls, and writes slot1.dat and
 * settings.cfg to a temporary save folder. upload() and growOverQuota() act on that folder, and
 * the caller must stop the server.
 */
package com.gs.support;

import android.app.Activity;

import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.cloudstorage.CloudStorageHelper;
import com.gs.stub.server.CloudSaveServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/**
 * A game with a logged-in player, set up against a new server stand-in (64 KiB quota) and not
 * yet registered, and a save folder with two files.
 */
public class TestGame {
  public final CloudSaveServer server;
  public final Activity activity;
  public final File save;

  public TestGame() throws Exception {
    server = new CloudSaveServer("10001", 64 * 1024);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    UserModel.getInstance().setUser(new User(1, "player-1", "token-1"));
    CloudStorageHelper.init(activity, "Game", "10001", "key", List.of(server.baseUrl()));
    CloudStorageHelper.resetRegisterInfo(null, null, null);
    save = Files.createTempDirectory("save").toFile();
    Files.writeString(new File(save, "slot1.dat").toPath(), "level=3");
    Files.writeString(new File(save, "settings.cfg").toPath(), "sound=on");
  }

  public SdkResult upload(String desc) {
    SdkResult result = new SdkResult();
    // 1234 is the device time the server stores and lists back as archiveTime.
    CloudStorageHelper.uploadArchive(activity, save.getPath(), desc, 1234L, result);
    return result.await();
  }

  /** Adds 100 KiB that don't compress, so the save's zip is over the quota. */
  public void growOverQuota() throws Exception {
    byte[] big = new byte[100 * 1024];
    // Seed 1 gives the same bytes on every run, and random bytes barely compress, so the zip stays
    // above the 64 KiB quota.
    new Random(1).nextBytes(big);
    Files.write(new File(save, "big.bin").toPath(), big);
  }
}
