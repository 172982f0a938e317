/*
 * Screen that shows ArchiveManagerFragment: Router fills the public fields from the launch, and
 * they are passed to the fragment placed in the layout's container.
 */
package com.gs.cloudstorage.archive;

import android.app.Activity;
import android.os.Bundle;

import com.base.router.launcher.Router;
import com.gs.android.base.utils.ResourceUtil;

public class ArchiveManagerActivity extends Activity {

  public String localFilePath;
  public String localArchiveDesc;
  public long localArchiveTime;

  @Override
  public void onBackPressed() {
    // no need to finish current activity
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before newInstance so the fragment receives the injected values.
    Router.getInstance().inject(this);

    setContentView(ResourceUtil.getLayoutId(this, "cs_layout_archive_manager_activity"));

    ArchiveManagerFragment fragment = ArchiveManagerFragment.newInstance(localFilePath, localArchiveDesc, localArchiveTime);
    getFragmentManager().beginTransaction()
        .replace(ResourceUtil.getId(this, "container"), fragment, "ArchiveManagerFragment")
        .commit();
  }
}
