package com.mibelor.xapk;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.mibelor.xapk.model.InstallInfo;

/**
 * Installs the apk, xapk or split-apk package that the intent's data points at: XapkViewModel
 * unpacks and hands it to the installer, and this screen shows its messages and progress.
 */
public class XapkInstallerActivity extends FragmentActivity {

    private XapkViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xapk_installer);
        final TextView messageView = findViewById(R.id.xapk_message);
        final ProgressBar progressBar = findViewById(R.id.xapk_progress);
        findViewById(R.id.xapk_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        InstallInfo installInfo = readInstallInfo(getIntent());
        if (installInfo == null) {
            messageView.setText(R.string.xapk_msg_file_not_exist);
            return;
        }
        getLifecycle().addObserver(new XapkInstallObserver(this));
        viewModel = new ViewModelProvider(this).get(XapkViewModel.class);
        viewModel.init(this);
        viewModel.setInstallInfo(installInfo);
        viewModel.getStatusLiveData().observe(this, new Observer<XapkViewModel.InstallStatus>() {
            @Override
            public void onChanged(XapkViewModel.InstallStatus status) {
                if (status != null) {
                    messageView.setText(status.getMessage());
                }
            }
        });
        viewModel.getProgressLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer progress) {
                if (progress != null) {
                    progressBar.setProgress(progress);
                }
            }
        });
        if (savedInstanceState == null) {
            viewModel.startParse();
        }
    }

    /**
     * A parcelled InstallInfo wins; otherwise the info is read from the data uri and the
     * ext_bi_from / ext_source_from / ext_launch_env extras.
     */
    private InstallInfo readInstallInfo(Intent intent) {
        InstallInfo parcelled = intent.getParcelableExtra(InstallInfo.INSTALL_INFO);
        if (parcelled != null) {
            return parcelled;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        InstallInfo info = new InstallInfo();
        info.setUri(uri);
        info.setBIFrom(intent.getStringExtra(InstallInfo.EXT_BI_FROM));
        info.setSourceFrom(intent.getStringExtra(InstallInfo.EXT_SOURCE_FROM));
        info.setEnvHost(intent.getStringExtra(InstallInfo.EXT_LAUNCH_ENV));
        if ("file".equals(uri.getScheme())) {
            info.setPath(uri.getPath());
            info.setFileName(uri.getLastPathSegment());
        } else {
            info.setFileName(uri.getLastPathSegment());
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (nameIndex >= 0 && cursor.getString(nameIndex) != null) {
                        info.setFileName(cursor.getString(nameIndex));
                    }
                    if (sizeIndex >= 0) {
                        info.setFileSize(cursor.getLong(sizeIndex));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    @Override
    protected void onDestroy() {
        if (viewModel != null && isFinishing()) {
            viewModel.finishInstall();
        }
        super.onDestroy();
    }
}
