/*
 * Shows the device's videos in a RecyclerView and carries out the actions on videos picked from
 * it: play, select, share, rename, delete, sort and show info. onAttach stores the host
 * AllHdVideosActivity, onCreate loads the preferences, and onCreateView builds selectedVideos and
 * loads videoList through AllHdVideosActivity.queryVideos, so those callbacks must run before any
 * action method here. The same videoList object is handed to AllVideosAdapter, and selectedVideos
 * holds the chosen tracks, while hasSingleSelection chooses between the one-item and many-item
 * paths for share and delete. After changing the list or the selection, the actions reset the
 * static AllVideosAdapter.selectedCount, call notifyDataSetChanged and switch the activity's menu
 * items and bottom bar back to the default screen.
 */
package com.lormeno.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.VideoPlayer.PlayerPreferences;
import com.lormeno.videoplayer.adapter.AllVideosAdapter;
import com.lormeno.videoplayer.model.Playlist;
import com.lormeno.videoplayer.util.AppUtils;
import com.lormeno.videoplayer.view.AllHdVideosActivity;
import com.lormeno.videoplayer.view.HdVideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class AllVideoFragment extends Fragment {

	/**
	 * Host context, stored in onAttach and used to start the player and show toasts.
	 */
	Context context;
	PlayerPreferences prefs;
	public RecyclerView recyclerView;
	/**
	 * Static handle to the fragment last built by newInstance, which renameSelectedVideo reads the
	 * selection from.
	 */
	@SuppressLint("StaticFieldLeak")
	public static
	AllVideoFragment instance;
	public AllVideosAdapter adapter;
	/**
	 * videoList is the same list object given to the adapter, so removals and path changes made
	 * here show after notifyDataSetChanged; selectedVideos is created anew in each onCreateView.
	 */
	public ArrayList<Playlist.Track> videoList, selectedVideos;
	AllHdVideosActivity activity;
	/**
	 * hasSingleSelection is true only while exactly one track is selected; playingVideoDeleted is
	 * reset and set by confirmDeleteCurrent.
	 */
	boolean hasSingleSelection, playingVideoDeleted = false;

	/**
	 * The arguments bundle is empty; the new fragment is also saved in the static instance field.
	 */
	public static AllVideoFragment newInstance() {
		AllVideoFragment fragment = new AllVideoFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		instance = fragment;
		return fragment;
	}

	/**
	 * Fills the label into the one_string_format string resource.
	 */
	private String formatLabel(String label) {
		return String.format(getString(R.string.one_string_format), label);
	}


	/**
	 * Sends a media-scanner broadcast for the file URI of the path so the media store sees the
	 * added or removed file; throws NullPointerException if the fragment has no activity.
	 */
	private void scanMediaFile(String path) {
		Uri contentUri = Uri.fromFile(new File(path));
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
		Objects.requireNonNull(getActivity()).sendBroadcast(mediaScanIntent);
	}

	/**
	 * Delete path for any selection other than exactly one, including an empty one. Tracks are
	 * removed from videoList by equals(), their files are deleted and rescanned, and then the
	 * screen leaves selection mode with an empty selection.
	 */
	private void confirmDeleteSelected() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
		alertDialogBuilder.setTitle(getString(R.string.delete));
		alertDialogBuilder
				.setMessage(getString(R.string.delete_file_message))
				.setNegativeButton(getString(R.string.delete_cancel_button), null)
				.setPositiveButton(getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Each selected file is deleted and rescanned even when its track is no
						// longer in videoList.
						for (int i = 0; i < selectedVideos.size(); i++) {
							if (videoList.contains(selectedVideos.get(i))){
								videoList.remove(selectedVideos.get(i));
							}
							deleteRecursively(new File(selectedVideos.get(i).getPath()));
							scanMediaFile(new File(selectedVideos.get(i).getPath()).getAbsolutePath());
						}
						selectedVideos.clear();
						AllVideosAdapter.selectedCount = 0;
						activity.searchResultLayout.setVisibility(View.GONE);
						activity.contentContainer.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
						activity.infoMenuItem.setVisible(false);
						activity.refreshMenuItem.setVisible(true);
						activity.searchItem.setVisible(true);
						activity.groupMenuItem.setVisible(true);
						activity.bottomBar.setVisibility(View.GONE);
					}
				});
		alertDialogBuilder.show();
	}

	/**
	 * Delete path for exactly one selected video. Tracks are matched by path string rather than
	 * equals(), and if a deleted track's title equals the LAST_PLAYED_VIDEO preference, the
	 * activity's last-played shortcut is hidden.
	 */
	private void confirmDeleteCurrent() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
		alertDialogBuilder.setTitle(getString(R.string.delete));
		alertDialogBuilder
				.setMessage(getString(R.string.delete_file_message))
				.setNegativeButton(getString(R.string.delete_cancel_button), null)
				.setPositiveButton(getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						playingVideoDeleted = false;
						for (int j = 0; j < videoList.size(); j++) {
							for (int i = 0; i < selectedVideos.size(); i++) {
								if (videoList.get(j).getPath().equals(selectedVideos.get(i).path)) {
									if (videoList.get(j).getTitle().equals(prefs.getString(PlayerPreferences.LAST_PLAYED_VIDEO, ""))) {
										playingVideoDeleted = true;
									}
									videoList.remove(j);
									deleteRecursively(new File(selectedVideos.get(i).getPath()));
									scanMediaFile(new File(selectedVideos.get(i).getPath()).getAbsolutePath());
									// Stops at the first selected track matching this list
									// position and goes on to the next position.
									break;
								}
							}
						}
						AllVideosAdapter.selectedCount = 0;
						activity.searchResultLayout.setVisibility(View.GONE);
						activity.contentContainer.setVisibility(View.VISIBLE);
						selectedVideos.clear();
						adapter.notifyDataSetChanged();
						// Restores the activity's default actions rather than setting each menu
						// item by hand as the other paths do.
						activity.showDefaultActions();
						activity.bottomBar.setVisibility(View.GONE);
						if (playingVideoDeleted) {
							activity.setLastPlayVisible(false);
						}
					}
				});
		alertDialogBuilder.show();
	}

	/**
	 * Stores the parent folder path as the last played folder. It then passes the whole list and
	 * the index inside "video_info", under the keys "video_index" and "video_list", which
	 * HdVideoPlayerActivity must read back.
	 */
	public void playVideo(int i) {
		// Records the parent folder of the chosen file; File.getParent returns null for a path
		// with no parent part.
		prefs.setString(PlayerPreferences.LAST_PLAYED_FOLDER, new File(videoList.get(i).getPath()).getParent());
		Intent play = new Intent(context, HdVideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("video_index", i);
		bundle.putSerializable("video_list", videoList);
		play.putExtra("video_info", bundle);
		startActivity(play);
		activity.setLastPlayVisible(true);
	}

	/**
	 * i is a position in videoList. Deselection removes the first equal track, and once the
	 * selection is empty the screen leaves selection mode. Example: selecting two videos gives
	 * size 2 and hasSingleSelection false, then deselecting one gives size 1 and true.
	 */
	public void setItemSelected(int i, boolean isSelected) {
		if (isSelected) {
			selectedVideos.add(videoList.get(i));
		} else {
			selectedVideos.remove(videoList.get(i));
		}
		if (selectedVideos.size() > 0) {
			hasSingleSelection = selectedVideos.size() == 1;
		} else {
			hasSingleSelection = false;
			AllVideosAdapter.selectedCount = 0;
			activity.searchResultLayout.setVisibility(View.GONE);
			activity.contentContainer.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			activity.infoMenuItem.setVisible(false);
			activity.refreshMenuItem.setVisible(true);
			activity.searchItem.setVisible(true);
			activity.groupMenuItem.setVisible(true);
			activity.bottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Walks a directory depth-first and calls delete() only on plain files, rescanning each child
	 * and finally the given path; File.listFiles returns null for a directory it cannot read.
	 */
	public void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursively(child);
				scanMediaFile(child.getAbsolutePath());
			}
		} else {
			fileOrDirectory.delete();
		}
		scanMediaFile(fileOrDirectory.getAbsolutePath());
	}

	// Sort type: 0 = title, 1 = last modified, 2 = file size, anything else = title
	public void sortVideos() {
		// The SORT_ORDER preference is read afresh for each branch test, with 0 as the default.
		if (prefs.getInt(PlayerPreferences.SORT_ORDER, 0) == 0) {
			Collections.sort(videoList, new Comparator<Playlist.Track>() {
				@Override
				public int compare(Playlist.Track p1, Playlist.Track p2) {
					return p1.getTitle().compareTo(p2.getTitle());
				}
			});
		} else if (prefs.getInt(PlayerPreferences.SORT_ORDER, 0) == 1) {
			// Sorting happens in place on the list shared with the adapter; this method does not
			// notify the adapter itself.
			Collections.sort(videoList, new LastModifiedComparator());
		} else if (prefs.getInt(PlayerPreferences.SORT_ORDER, 0) == 2) {
			Collections.sort(videoList, new Comparator<Playlist.Track>() {
				@Override
				public int compare(Playlist.Track p1, Playlist.Track p2) {
					// Largest file first. A missing file has length 0 and sorts last.
					File lF = new File(p1.getPath());
					File rF = new File(p2.getPath());
					if (lF.length() > rF.length())
						return -1;
					else if (lF.length() < rF.length())
						return 1;
					return 0;
				}
			});
		} else {
			Collections.sort(videoList, new Comparator<Playlist.Track>() {
				@Override
				public int compare(Playlist.Track p1, Playlist.Track p2) {
					return p1.getTitle().compareTo(p2.getTitle());
				}
			});
		}
	}

	/**
	 * Newest file first by File.lastModified(). A missing file has lastModified 0 and sorts last.
	 */
	static class LastModifiedComparator implements Comparator<Playlist.Track> {
		@Override
		public int compare(Playlist.Track lhs, Playlist.Track rhs) {
			File lF = new File(lhs.getPath());
			File rF = new File(rhs.getPath());
			if (lF.lastModified() > rF.lastModified())
				return -1;
			else if (lF.lastModified() < rF.lastModified())
				return 1;
			return 0;
		}
	}

	/**
	 * Info dialog for the selection. With one track it shows the name, the parent folder, the
	 * date, resolution and duration rows filled from the track's genre, album-art and album
	 * fields, and the size of the file on disk. Any other count, zero included, shows the count
	 * and a size row.
	 */
	public void showVideoInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.video_selected_info, null);

		LinearLayout llName = view.findViewById(R.id.llVideoName);
		LinearLayout llLocation = view.findViewById(R.id.llVideoLocation);
		LinearLayout llDate = view.findViewById(R.id.llVideoDate);
		LinearLayout llResolution = view.findViewById(R.id.llVideoResolution);
		LinearLayout llDuration = view.findViewById(R.id.llVideoDuration);
		LinearLayout llContains = view.findViewById(R.id.llVideoContains);
		LinearLayout llSize = view.findViewById(R.id.llVideoSize);

		TextView tvName = view.findViewById(R.id.tvVideoName);
		TextView tvLocation = view.findViewById(R.id.tvVideoLocation);
		TextView tvDate = view.findViewById(R.id.tvVideoDate);
		TextView tvResolution = view.findViewById(R.id.tvVideoResolution);
		TextView tvDuration = view.findViewById(R.id.tvVideoDuration);
		TextView tvSize = view.findViewById(R.id.tvVideoSize);
		TextView tvContains = view.findViewById(R.id.tvVideoContains);

		if (selectedVideos.size() == 1) {
			llName.setVisibility(View.VISIBLE);
			llLocation.setVisibility(View.VISIBLE);
			llDate.setVisibility(View.VISIBLE);
			llResolution.setVisibility(View.VISIBLE);
			llDuration.setVisibility(View.VISIBLE);
			llContains.setVisibility(View.GONE);
			llSize.setVisibility(View.VISIBLE);

			tvName.setText(formatLabel(selectedVideos.get(0).getTitle()));
			// getParentFile returns null for a path with no parent part.
			tvLocation.setText(formatLabel(new File(selectedVideos.get(0).getPath()).getParentFile().getAbsolutePath()));
			tvDate.setText(formatLabel(selectedVideos.get(0).getGenre()));
			tvResolution.setText(formatLabel(selectedVideos.get(0).getAlbumArt()));
			tvDuration.setText(formatLabel(selectedVideos.get(0).getAlbum()));
			tvSize.setText(formatLabel(AppUtils.getFileSizeText(new File(selectedVideos.get(0).getPath()))));
		} else {
			llName.setVisibility(View.GONE);
			llLocation.setVisibility(View.GONE);
			llDate.setVisibility(View.GONE);
			llResolution.setVisibility(View.GONE);
			llDuration.setVisibility(View.GONE);
			llContains.setVisibility(View.VISIBLE);
			llSize.setVisibility(View.VISIBLE);

			long selectedSize = 0;
			for (int i = 0; i < selectedVideos.size(); i++) {
				// The size row sums each track's getDateAdded() value, then AppUtils.formatBytes
				// formats the sum.
				selectedSize += selectedVideos.get(i).getDateAdded();
			}
			tvContains.setText(formatLabel(selectedVideos.size() + " - " + "Video"));
			tvSize.setText(formatLabel(AppUtils.formatBytes(selectedSize)));
		}
		builder.setView(view);
		// The empty listener only lets the button close the dialog.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	public void shareVideos() {
		Intent shareIntent;
		if (hasSingleSelection) {
			shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("video/*");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri = Uri.parse("file://" + selectedVideos.get(0).getPath());
			Log.i("SEND_URI_", selectedVideos.get(0).getPath() + "");
			Log.i("SEND_URI", uri + "");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			String shareBody = getString(R.string.let_me_recommand) + "\n\n";
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody + getString(R.string.applink));
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
		} else {
			ArrayList<Uri> sharingUriList = new ArrayList<>();
			shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.setType("video/*");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			for (int i = 0; i < selectedVideos.size(); i++) {
				Uri uri = Uri.parse("file://" + selectedVideos.get(i).getPath());
				sharingUriList.add(uri);
			}
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			String shareBody = getString(R.string.let_me_recommand) + "\n\n";
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody + getString(R.string.applink));
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sharingUriList);
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
		}
	}

	/**
	 * Picks the delete dialog according to the selection size recorded by setItemSelected.
	 */
	public void deleteSelectedVideos() {
		if (hasSingleSelection) {
			confirmDeleteCurrent();
		} else {
			confirmDeleteSelected();
		}
	}

	/**
	 * Rename dialog for the first selected track, prefilled with its title. Input that is blank
	 * after trimming does nothing beyond closing the dialog.
	 */
	public void renameSelectedVideo() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
		alertDialogBuilder.setTitle(getString(R.string.rename_file));
		final EditText input = new EditText(getActivity());
		alertDialogBuilder.setView(input);
		// Reads the selection through the static instance field, not through this fragment.
		input.setText(AllVideoFragment.instance.selectedVideos.get(0).title);
		alertDialogBuilder
		.setPositiveButton(getString(R.string.rename_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (input.getText().toString().trim().length() > 0) {
					// The list position whose path is the first selected video's, and 0 when none
					// matches.
					int currentIndex = 0;
					// Position of the selected video in the full list
					for (int j = 0; j < videoList.size(); j++) {
						if (videoList.get(j).path.equals(selectedVideos.get(0).path)) {
							currentIndex = j;
							break;
						}
					}
					// The extension starts at the last '.' in the file name, and a name without
					// one has none. Example: "/sdcard/Movies/clip.mp4" with input " trip " gives
					// "/sdcard/Movies/trip.mp4".
					String fileName = new File(selectedVideos.get(0).path).getName();
					String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
					// The folder comes from videoList at currentIndex, while the file name comes
					// from the selected track.
					String parent = new File(videoList.get(currentIndex).getPath()).getParentFile().getAbsolutePath() + "/";
					String newPath = parent + input.getText().toString().trim() + extension;
					File newFile = new File(newPath);
					File oldFile = new File(selectedVideos.get(0).getPath());
					try {
						// An existing file is never replaced.
						if (!newFile.exists() && oldFile.renameTo(newFile)) {
							// Rescans the old path so its entry is dropped, then broadcasts a scan
							// of the whole external storage directory so the new name is found.
							scanMediaFile(oldFile.getAbsolutePath());
							Uri contentUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()));
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
							getActivity().sendBroadcast(mediaScanIntent);
							videoList.get(currentIndex).setPath(newFile.getAbsolutePath());
							// Selection mode ends, so the renamed video leaves the selection too.
							videoList.get(currentIndex).setChecked(false);
							selectedVideos.clear();
							AllVideosAdapter.selectedCount = 0;
							adapter.notifyDataSetChanged();
							activity.infoMenuItem.setVisible(false);
							activity.refreshMenuItem.setVisible(true);
							activity.searchItem.setVisible(true);
							activity.groupMenuItem.setVisible(true);
							activity.bottomBar.setVisibility(View.GONE);
						} else {
							// Shown both when the target name already exists and when renameTo
							// fails.
							Toast.makeText(context, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		alertDialogBuilder.setNegativeButton(getString(R.string.delete_cancel_button), null);
		alertDialogBuilder.show();
	}

	/**
	 * The cast throws ClassCastException if the host is not an AllHdVideosActivity.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		activity = (AllHdVideosActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PlayerPreferences.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each new view starts with an empty selection and a fresh query, so selections do not
		// carry over a rebuilt view.
		View view = inflater.inflate(R.layout.fragment_all_video, container, false);
		selectedVideos = new ArrayList<>();
		recyclerView = view.findViewById(R.id.rvAllVideos);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.removeAllViewsInLayout();
		recyclerView.removeAllViews();
		recyclerView.invalidate();
		videoList = AllHdVideosActivity.queryVideos(Objects.requireNonNull(getActivity()));
		adapter = new AllVideosAdapter(this, getActivity(), videoList);
		recyclerView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
