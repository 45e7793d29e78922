/*
 * Downloads a file over HTTP to a local path on a background AsyncTask, optionally unzips it into
 * a directory, and reports progress and errors through a DownloadListener while a non-cancelable
 * dialog shows a progress bar. The caller builds the helper, may call the dialog setters and
 * showProgressBar, then calls downloadStart. Download bytes fill the first 80% of the reported
 * progress and zip entries the last 20%. Progress reaches the caller's listener and the dialog on
 * the UI thread through publishProgress, while error codes are passed on from the worker thread.
 */
package com.dorrara.android;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 使用本类可以快速的实现文件的下载，包括显示下载进度，显示错误信息，对结果的捕捉等。
 * 
 */
public class DownloadHelper {
	/** 4K */
	private static final int BUF_SIZE =  4 * 1024;
	private Context context;
	private String downloadUrl;
	private String fileUrl;
	private String unzipUrl;
	private AsyncTask<Void, Integer, File> task;
	/**
	 * Created by whichever dialog method runs first and reused after that, so text, position and
	 * showing may be set in any order.
	 */
	private ProgressDialog progress;
	private DownloadListener listener;
	

	public DownloadHelper(Context context, String downloadUrl,
			String fileUrl, String unzipUrl, DownloadListener listener) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.fileUrl = fileUrl;
		this.unzipUrl = unzipUrl;
		this.listener = listener;
	}


	/**
	 * 显示下载进度框
	 */
	public void showProgressBar() {
		if (progress == null) {
			progress = new ProgressDialog(context);
		}

		progress.show();
	}
	/**
	 * 设置下载内容
	 */
	public void setProgressContent(String content) {
		if (progress == null) {
			progress = new ProgressDialog(context);
		}

		progress.setText(content);
	}
	/**
	 * 设置下载框位置
	 */
	public void setProgressPos(int bottom) {
		if (progress == null) {
			progress = new ProgressDialog(context);
		}
		Window window = progress.getWindow();
		
		WindowManager.LayoutParams wmlp = window.getAttributes();
		wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT ;
		wmlp.x = 0;
		// With bottom-left gravity, y is the distance of the dialog from the bottom edge of the
		// screen.
		wmlp.y = bottom;
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}
	/**
	 * 开始下载文件
	 */
	public void downloadStart() {
		// Each call builds and starts a new task and stores it in this field.
		task = new AsyncTask<Void, Integer, File>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected File doInBackground(Void... params) {
				// This adapter runs on the worker thread. Progress becomes publishProgress so the
				// caller sees it on the UI thread, errors go straight to the caller, and
				// onFinished is left empty so the caller's onFinished fires once, from
				// onPostExecute.
				return downloadApk(context, downloadUrl, fileUrl, unzipUrl, new DownloadListener() {

					@Override
					public void onProgress(int value, int maxValue) {
						Integer[] integers = { value, maxValue };
						publishProgress(integers);
					}

					@Override
					public void onFinished() {
					}
					
					@Override
					public void onError(int errorType) {
						listener.onError(errorType);
					}
				});
			}

			@Override
			protected void onPostExecute(File result) {
				super.onPostExecute(result);
				// Runs after every background run that completes, including ones that reported an
				// error or returned null.
				listener.onFinished();
				// 在这里把进度条去掉
				if (progress != null)
					progress.dismiss();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				// values holds {value, maxValue}; the dialog gets their ratio, e.g. 400 of 1000
				// becomes 0.4.
				listener.onProgress(values[0], values[1]);
				// 在这里设置进度条的进度
				if (progress != null)
					progress.updateProgress((float) values[0] / values[1]);
			}
		}.execute();
	}
	/**
	 * downloadApk：download apk on http.
	 * 
	 * @param http
	 *            http address
	 * @param filedir
	 *            where the file will be saved.
	 * @return File, the saved file; null if there is not enough space or
	 *         the file size is unknown.
	 */
	private File downloadApk(Context context, String http, String filedir, String unzipdir, DownloadListener listener) {
		File file = new File(filedir);
		int downedSize = 0;
		int fileSize = 0;
		try {
			URL url = new URL(http);

			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);

				fileSize = conn.getContentLength();
				
				// A content length of -1 gives -2 here, which passes this check and is caught by
				// the next one. A 50 MB file needs more than 100 MB free under the data directory.
				if (fileSize * 2>getAvailableInternalMemorySize()) {
					Log.e("Download", "storage size is not enough");
					listener.onError(3);
					conn.disconnect();
					fos.close();
					is.close();
					return null;
				}
				if (fileSize == -1) {
					Log.e("Download", "file is not exist");
					listener.onError(5);
					conn.disconnect();
					fos.close();
					is.close();
					return null;
				}

				byte buf[] = new byte[BUF_SIZE];

				conn.connect();

				// Only response codes below 400 lead to reading the body.
				if (conn.getResponseCode() < 400) {
					int numRead = 0;
					while (is != null) {
						numRead = is.read(buf);
						if (numRead > 0) {
							fos.write(buf, 0, numRead);
							// The count follows the bytes written. The clamp below keeps progress
							// at most 4/5 of fileSize, e.g. when the server sends more than it
							// announced.
							downedSize=downedSize + numRead;
							// downloading covers the first 80% of the progress
							int progressSize=downedSize*4/5;
							// With fileSize 1000, 500 bytes read gives 400; 1300 bytes read would
							// give 1040, which is clamped to 800.
							if(progressSize*5>fileSize*4){
								progressSize=fileSize*4/5;
							}
							listener.onProgress(progressSize, fileSize);
							
						} else {
							break;
						}
					}
				} else {
					Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT)
							.show();
					listener.onError(4);
				}
				conn.disconnect();

				fos.close();
				is.close();
				if (unzipdir != null) {
					unzip(file, unzipdir, listener);
				}
				listener.onFinished();
			} catch (IOException e) {
				listener.onError(2);
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			listener.onError(1);
			e.printStackTrace();
		}

		// The file object is returned whether or not an error was reported; null comes only from
		// the two early checks.
		return file;
	}
	/**
	 * 查询剩余空间
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes give
		// 4,096,000.
		return availableBlocks * blockSize;
	}

	private void unzip(File file, String targetUrl, DownloadListener listener) {
		// Entries are counted with ZipFile first so progress has a total, then read again as a
		// stream; each regular file is written under targetUrl.
		int zipSize = 0;
		int unzipSize = 0;

		try {
			// Directory and output paths join targetUrl and entry names by plain concatenation, so
			// targetUrl is expected to end with a separator.
			_dirChecker(targetUrl, "");
			ZipFile zip = new ZipFile(file.getAbsoluteFile());

			zipSize = zip.size();
			zip.close();

			FileInputStream fin = new FileInputStream(file.getAbsolutePath());
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				unzipSize++;
				// With 10 entries, progress starts at 8 and grows 0.2 per entry, so the fifth
				// entry reports 9 of 10 and the last reports 10 of 10, following on from the
				// download's 80%.
				listener.onProgress((int) (zipSize * 0.8 + unzipSize * 0.2), zipSize);
				Log.d("unzip", targetUrl + ze.getName());

				// skip entries that would end up outside the target directory
				if (!new File(targetUrl + ze.getName()).getCanonicalPath()
						.startsWith(new File(targetUrl).getCanonicalPath() + File.separator)) {
					zin.closeEntry();
					continue;
				}

				if (ze.isDirectory()) {
					_dirChecker(targetUrl, ze.getName());
				} else {
					File destFile = new File(targetUrl, ze.getName());

					// The parent path is passed as dir with an empty target, so nested files get
					// their folders even when the zip has no directory entries.
					_dirChecker("", destFile.getParent());

					FileOutputStream fout = new FileOutputStream(targetUrl
							+ ze.getName());
					byte[] buffer = new byte[8192];
					for (int len = zin.read(buffer); len != -1; len = zin.read(buffer)) {
						fout.write(buffer, 0, len);
					}

					fout.close();
					zin.closeEntry();
				}
			}
			zin.close();
		} catch (Exception e) {
			// Any failure, such as a bad zip or a write error, ends extraction and reports error
			// 6; entries already written stay on disk.
			Log.e("Decompress", "unzip", e);
			listener.onError(6);
		}

	}

	/**
	 * Makes target+dir and every missing parent unless it already is a directory; the result of
	 * mkdirs is not checked.
	 */
	private void _dirChecker(String target, String dir) {
		File f = new File(target + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * Callbacks for one download: progress as a value out of a maximum, completion, and numbered
	 * errors.
	 */
	public interface DownloadListener {
		public void onProgress(int value, int maxValue);

		public void onFinished();
		
		/**
		 * 1: malformed URL, 2: IO error, 3: not enough space,
		 * 4: HTTP error response, 5: unknown file size, 6: unzip failed.
		 */
		public void onError(int errorType);
	}

	/**
	 * Non-cancelable dialog holding a progress bar scaled 0 to 10000 and a text line.
	 */
	private class ProgressDialog extends Dialog {
		private Context mContext;
		private String apkfile;
		private ProgressBar progress;
		private TextView info;

		public ProgressDialog(Context context) {
			super(context, R.style.ProgressBar);
			mContext = context;
			setCancelable(false);
			// The views are made now, so the setters work before the dialog is shown.
			create();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = getWindow();
			// The inflater comes from the helper's context, not from the dialog.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mainView = inflater.inflate(R.layout.progressbar, null);
			progress = (ProgressBar) mainView.findViewById(R.id.progress);
			progress.setMax(10000);
			info = (TextView) mainView.findViewById(R.id.progressinfo);
			window.addContentView(mainView, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			window.setLayout(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		public void dialogDownload() {
			Log.i("appsdk", "xiazaizhong");
			info.setText("更新资源中......");
		}
		
		public void setText(String content){
			info.setText(content);
		}

		/**
		 * The fraction is clamped to 0.01..1 and scaled to 10000, e.g. 0.4 gives 4000, and 0 or a
		 * negative value gives 100, so the bar never shows as empty.
		 */
		public void updateProgress(float provalue) {
			if (provalue > 1) {
				provalue = 1;
			}
			if (provalue < 0.01) {
				provalue = 0.01f;

			}
			progress.setProgress((int) (10000 * provalue));
		}

		public void dialogFinished(File file) {
			info.setText("遊戲更新完畢");
		}

		public void dialogInstalled() {
			info.setText("遊戲已安裝");
			progress.setVisibility(View.GONE);
		}
	}
}
