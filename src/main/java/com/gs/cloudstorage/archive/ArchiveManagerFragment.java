/*
 * Shows the local and cloud saves and sends the button actions to an ArchiveManagerPresenter,
 * which it builds in onCreate from the arguments of newInstance. The views are found by resource
 * name in onCreateView. The presenter is attached only after that, in onViewCreated, so every show
 * and hide call it makes finds its fields set. It is detached in onDestroyView. Retry dialogs keep
 * the infos from the failed attempt, while the buttons read the presenter's current infos at each
 * click.
 */
package com.gs.cloudstorage.archive;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gs.android.base.utils.ResourceUtil;
import com.gs.cloudstorage.model.ArchiveInfo;

import java.text.DateFormat;
import java.util.Date;

/**
 * The archive screen: the local save and the cloud save, each with its actions, and a Close
 * button. The presenter attaches it once its views exist and lets go when they are destroyed.
 */
public class ArchiveManagerFragment extends Fragment implements IArchiveManagerView {

  private ArchiveManagerPresenter presenter;
  private View localPanel;
  private View remotePanel;
  private View noLocalLine;
  private View noRemoteLine;
  private TextView localDesc;
  private TextView localTime;
  private TextView localSize;
  private TextView remoteDesc;
  private TextView remoteTime;
  private TextView remoteSize;
  private TextView progressLine;
  private ProgressDialog loadingDialog;

  /**
   * Uses the same extra keys as the Intent built by GSCloudStorage.open, and onCreate reads them
   * back under those names.
   */
  public static ArchiveManagerFragment newInstance(String localFilePath, String localArchiveDesc,
      long localArchiveTime) {
    Bundle args = new Bundle();
    args.putString("localFilePath", localFilePath);
    args.putString("localArchiveDesc", localArchiveDesc);
    args.putLong("localArchiveTime", localArchiveTime);
    ArchiveManagerFragment fragment = new ArchiveManagerFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // A missing localArchiveTime argument reads as 0 through Bundle.getLong.
    presenter = new ArchiveManagerPresenter(args.getString("localFilePath"),
        args.getString("localArchiveDesc"), args.getLong("localArchiveTime"));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The layout is found by name, and a name that is not found gives id 0.
    View root = inflater.inflate(
        ResourceUtil.getLayoutId(getActivity(), "cs_layout_archive_manager_fragment"), container,
        false);
    localPanel = find(root, "cs_id_local_panel");
    remotePanel = find(root, "cs_id_remote_panel");
    noLocalLine = find(root, "cs_id_no_local");
    noRemoteLine = find(root, "cs_id_no_remote");
    localDesc = find(root, "cs_id_local_desc");
    localTime = find(root, "cs_id_local_time");
    localSize = find(root, "cs_id_local_size");
    remoteDesc = find(root, "cs_id_remote_desc");
    remoteTime = find(root, "cs_id_remote_time");
    remoteSize = find(root, "cs_id_remote_size");
    progressLine = find(root, "cs_id_progress");
    // Each click reads the presenter's infos at that moment, so the action uses the latest fetch
    // rather than values held by the view.
    find(root, "cs_id_upload").setOnClickListener(
        v -> presenter.uploadLocalArchive(presenter.getLocalInfo(), presenter.getRemoteInfo()));
    find(root, "cs_id_download").setOnClickListener(
        v -> presenter.downloadRemoteArchive(presenter.getLocalInfo(), presenter.getRemoteInfo()));
    find(root, "cs_id_delete").setOnClickListener(
        v -> presenter.deleteRemoteArchive(presenter.getRemoteInfo()));
    // Close ends the whole host activity, not just this fragment.
    find(root, "cs_id_close").setOnClickListener(v -> getActivity().finish());
    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Attaching after every find call means presenter callbacks never reach a field that is still
    // null.
    presenter.attachView(this);
  }

  @Override
  public void onDestroyView() {
    // Detaching before super stops the presenter from updating views that are being destroyed.
    presenter.detachView();
    super.onDestroyView();
  }

  @Override
  public void showLocalArchiveInfo(ArchiveInfo info) {
    // The panel and its empty-state line are toggled as a pair, so exactly one of them is visible.
    show(info, localDesc, localTime, localSize);
    localPanel.setVisibility(View.VISIBLE);
    noLocalLine.setVisibility(View.GONE);
  }

  @Override
  public void hideLocalArchiveInfo() {
    localPanel.setVisibility(View.GONE);
    noLocalLine.setVisibility(View.VISIBLE);
  }

  @Override
  public void showRemoteArchiveInfo(ArchiveInfo info) {
    show(info, remoteDesc, remoteTime, remoteSize);
    remotePanel.setVisibility(View.VISIBLE);
    noRemoteLine.setVisibility(View.GONE);
  }

  @Override
  public void hideRemoteArchiveInfo() {
    remotePanel.setVisibility(View.GONE);
    noRemoteLine.setVisibility(View.VISIBLE);
  }

  @Override
  public void showLoadingDialog() {
    // One dialog is created lazily and reused, so repeated calls show the same one instead of
    // stacking.
    if (loadingDialog == null) {
      loadingDialog = new ProgressDialog(getActivity());
      loadingDialog.setMessage(text("cs_archive_loading"));
      // It cannot be cancelled, so only hideLoadingDialog closes it.
      loadingDialog.setCancelable(false);
    }
    loadingDialog.show();
  }

  @Override
  public void hideLoadingDialog() {
    // The null check lets hide run safely before any show.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void showUploadingInfo() {
    showProgress("cs_archive_uploading");
  }

  @Override
  public void hideUploadingInfo() {
    // Uploading and downloading share one progress line, so either hide call clears whichever
    // message is on it.
    progressLine.setVisibility(View.GONE);
  }

  @Override
  public void showDownloadingInfo() {
    showProgress("cs_archive_downloading");
  }

  @Override
  public void hideDownloadingInfo() {
    progressLine.setVisibility(View.GONE);
  }

  @Override
  public void showNotifyDialog(String title, String message, String buttonText,
      DialogInterface.OnClickListener listener) {
    new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
        .setPositiveButton(buttonText != null ? buttonText : text("cs_archive_ok"), listener)
        .show();
  }

  @Override
  public void showRetryFetchDialog() {
    // Retry calls the fetch again on the presenter, and Cancel only closes the dialog.
    showRetryDialog("cs_archive_fetch_failed", (dialog, which) -> presenter.updateRemoteArchiveInfo());
  }

  @Override
  public void showRetryUploadDialog(final ArchiveInfo localInfo, final ArchiveInfo remoteInfo) {
    // The captured infos are the ones from the failed attempt, not the presenter's current ones.
    showRetryDialog("cs_archive_upload_failed",
        (dialog, which) -> presenter.uploadLocalArchive(localInfo, remoteInfo));
  }

  @Override
  public void showRetryDownloadDialog(final ArchiveInfo localInfo, final ArchiveInfo remoteInfo) {
    showRetryDialog("cs_archive_download_failed",
        (dialog, which) -> presenter.downloadRemoteArchive(localInfo, remoteInfo));
  }

  @Override
  public void showToastMessage(String message) {
    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Every retry dialog uses the same message and buttons, and only the title and the retry action
   * differ.
   */
  private void showRetryDialog(String titleName, DialogInterface.OnClickListener retry) {
    new AlertDialog.Builder(getActivity()).setTitle(text(titleName))
        .setMessage(text("cs_archive_retry_msg"))
        .setPositiveButton(text("cs_archive_retry"), retry)
        .setNegativeButton(text("cs_archive_cancel"), null)
        .show();
  }

  private void show(ArchiveInfo info, TextView desc, TextView time, TextView size) {
    desc.setText(text("cs_archive_desc", info.getArchiveDesc()));
    // archiveTime is treated as epoch milliseconds and formatted in the device's locale and time
    // zone.
    time.setText(text("cs_archive_time",
        DateFormat.getDateTimeInstance().format(new Date(info.getArchiveTime()))));
    // Formatter.formatFileSize turns the byte count into a short readable size with a unit.
    size.setText(text("cs_archive_size",
        Formatter.formatFileSize(getActivity(), info.getArchiveSize())));
  }

  private void showProgress(String name) {
    progressLine.setText(text(name));
    progressLine.setVisibility(View.VISIBLE);
  }

  private String text(String name, Object... args) {
    // The extra args fill the format placeholders of the string resource, as in cs_archive_desc
    // with the description.
    return getActivity().getString(ResourceUtil.getStringId(getActivity(), name), args);
  }

  private <T extends View> T find(View root, String name) {
    // The generic return type lets callers assign the result to TextView or View without a cast.
    return root.findViewById(ResourceUtil.getId(getActivity(), name));
  }
}
