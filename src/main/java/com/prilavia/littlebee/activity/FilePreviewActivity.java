/*
 * Shows a file attached to a chat message, downloads it into the app storage root and hands it to
 * another app for viewing. loadFileInfo reads the message's JSON data, picks an icon and MIME type
 * from the suffix, and builds the local file path inside the storage root. If that file already
 * exists the button shows finished; if not, the download starts at once. downloadFile copies the
 * HTTP body on a background thread, posts progress to the button and opens the file on the UI
 * thread when done. openFile builds an ACTION_VIEW intent and checks that some activity can handle
 * it first.
 */
package com.prilavia.littlebee.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.model.ChatModel;
import com.prilavia.littlebee.view.DownloadProgressButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.HttpClient;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import org.json.JSONException;
import org.json.JSONObject;

import weex.bridge.StoragePaths;

/***
 * 关于文件的打开
 */
public class FilePreviewActivity extends NativeBaseActivity {
    private ImageView icon;
    private TextView titleView;
    private DownloadProgressButton downloadButton;
    private ChatModel chatModel;
    private String fileUrl;
    private String fileName;
    private String fileSuffix;
    private File file;
    /**
     * Stays empty when the message data is missing or is not valid JSON, and openFile then returns
     * without doing anything.
     */
    private String mimeType = "";


    /**
     * The ChatModel travels as a Serializable extra under the key "FilePreviewActivity".
     * loadFileInfo reads it back with the same key.
     */
    public static Intent createIntent(Context context, ChatModel chatModel) {
        Intent intent = new Intent(context, FilePreviewActivity.class);
        intent.putExtra("FilePreviewActivity", chatModel);
        return intent;
    }

    @Override
    protected void initContent(View view) {
        titlebar.setTitle("文件预览");
        icon = (ImageView) view.findViewById(R.id.iv_icon);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        downloadButton = (DownloadProgressButton) view.findViewById(R.id.tv_open);
        downloadButton.setEnablePause(false);
        loadFileInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_preview;
    }


    /**
     * Reads the ChatModel from the extra set by createIntent and parses its data string as JSON.
     * It does nothing when the extra or data is absent, or when fileName, fileSuffix or fileUrl is
     * empty. In those cases no click listener is set on the button.
     */
    private void loadFileInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            chatModel = (ChatModel) intent.getSerializableExtra("FilePreviewActivity");
            if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                try {
                    JSONObject dataJson = new JSONObject(chatModel.realmGet$data());
                    // optString returns an empty string for a missing key, so the contains checks
                    // below never see null.
                    fileUrl = dataJson.optString("fileUrl");
                    fileName = dataJson.optString("fileName");
                    fileSuffix = dataJson.optString("fileSuffix");
                    String size = dataJson.optString("fileSize");
                    // The suffix is matched by substring in this order. "xlsx" matches "xls",
                    // "docx" matches "doc", and anything unmatched, such as "txt", falls back to
                    // the Word icon and msword type.
                    if (fileSuffix.contains("xls")) {
                        icon.setImageResource(R.drawable.excel);
                        mimeType = "application/vnd.ms-excel";
                    } else if (fileSuffix.contains("doc")) {
                        icon.setImageResource(R.drawable.word);
                        mimeType = "application/msword";
                    } else if (fileSuffix.contains("pdf")) {
                        icon.setImageResource(R.drawable.pdf);
                        mimeType = "application/pdf";
                    } else {
                        icon.setImageResource(R.drawable.word);
                        mimeType = "application/msword";
                    }
                    titleView.setText(fileName);
                    if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileSuffix) && !TextUtils.isEmpty(fileUrl)) {
                        // A child path of "." resolves to the root directory itself once
                        // canonicalised, so it serves as the base for the containment check.
                        File rootDir = new File(StoragePaths.getRootDir(), ".");
                        file = new File(StoragePaths.getRootDir(), fileName);
                        // A name that leaves the root is rejected. For example, with root /s and
                        // fileName "../x.pdf" the canonical target is /x.pdf, which fails the
                        // check. The method returns before any listener is set or any download
                        // starts.
                        if (!isInsideDir(rootDir, file)) {
                            file = null;
                            return;
                        }
                        downloadButton.setOnDownLoadClickListener(new DownloadProgressButton.DownloadListener() {
                            @Override
                            public void onStart() {
                                downloadFile(file, fileUrl);
                            }

                            @Override
                            public void onPause() {

                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onComplete() {
                                openFile(file, mimeType);
                            }
                        });
                        // A file already on disk is reused as-is, without checking its size or
                        // content. A missing file starts downloading immediately rather than
                        // waiting for a tap.
                        if (file.exists()) {
                            downloadButton.showFinished();
                        } else {
                            downloadFile(file, fileUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Compares canonical paths, so "." and ".." segments and symlinks are resolved first. The
     * separator is added to the prefix so that a sibling such as /s2/x is not mistaken for a child
     * of /s. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String basePath = dir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true when PackageManager reports at least one activity matching the intent.
     */
    private boolean hasActivityToHandle(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        return resolveInfoList.size() > 0;
    }

    /**
     * 通过 intent 打开文件
     *
     * @param file     文件
     * @param mimeType 文件类型
     */
    private void openFile(File file, String mimeType) {
        // Returns silently if the download has not produced a regular file yet, or if no MIME type
        // was chosen.
        if (file == null || !file.exists() || !file.isFile() || TextUtils.isEmpty(mimeType)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Needed when starting an activity from a non-activity context; here the call starts from
        // this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, mimeType);
        if (hasActivityToHandle(this, intent)) {
            this.startActivity(intent);
        } else {
            Toast.makeText(this, "请先安装office", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下载文件
     *
     * @param file    文件
     * @param fileUrl 文件下载地址
     */
    private void downloadFile(final File file, final String fileUrl) {
        // An empty URL does nothing. Each call creates its own single-thread executor.
        if (!TextUtils.isEmpty(fileUrl)){
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
                    HttpGet request = new HttpGet(fileUrl);
                    try {
                        HttpResponse httpResponse = client.execute(request);
                        // A non-200 status is turned into an IOException, so it goes through the
                        // same delete-and-toast path as a network error.
                        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                            throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
                        }
                        HttpEntity entity = httpResponse.getEntity();
                        // Total size from the response header, used as the denominator for percent
                        // progress.
                        final int maxLength =(int) entity.getContentLength();
                        downloadButton.setMaxProgress(100);
                        InputStream is = entity.getContent();
                        FileOutputStream fos = null;
                        if (is != null) {
                            fos = new FileOutputStream(file);
                            byte[] buffer = new byte[10];
                            int len = -1;
                            float process = 0;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                                process += len;
                                // A final copy of the running byte count is needed for the
                                // runnable posted to the UI thread. For example, 5000 of 20000
                                // bytes gives a progress of 25.
                                final float progressValue=process;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        downloadButton.setProgress(progressValue/maxLength*100);
                                    }
                                });
                            }
                        }
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        // 打开文件会弹出 Toast，需要在主线程执行
                        runOnUiThread(new Runnable() {
                            public void run() {
                                openFile(file, mimeType);
                            }
                        });
                    } catch (final Exception e) {
                        // A failure is shown and leaves no partial file, so the next visit fetches it
                        // again; the file is not opened.
                        e.printStackTrace();
                        file.delete();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(FilePreviewActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            // shutdown still lets the task already submitted run to completion, and the thread
            // ends once it finishes.
            executor.shutdown();
        }
    }
}
