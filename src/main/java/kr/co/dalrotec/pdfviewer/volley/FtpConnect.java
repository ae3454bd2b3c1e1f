/*
 * Downloads files from an FTP server with Apache Commons Net and reports progress to a Handler. A
 * caller builds the object with a server and credentials, calls ftpConnect and then ftpLogin, and
 * then calls getDownloadList or downloadDnaFile; these calls block on network I/O. Progress
 * messages use these what codes: 1 means a file is starting (arg1 is the total, arg2 is the
 * index), 2 carries a percent in arg1, 3 means a file finished (obj is its name), and 4 means the
 * whole list finished. stopDownload clears flag_download, which both the download loop and the
 * progress callbacks check.
 */
package kr.co.dalrotec.pdfviewer.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.dalrotec.pdfviewer.model.DownloadContentsModel;
import kr.co.dalrotec.pdfviewer.model.FTPModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpConnect {

    private static final String TAG = "FTP_CONNECT";

    private Context mContext;
    private FTPClient ftpClient;
    private OutputStream outputStream = null;

    /**
     * Volatile, so a change made by stopDownload from another thread is seen by the running loop
     * and the write callbacks.
     */
    private volatile boolean flag_download;

    private Handler mHandler;
    /**
     * Public and true only while getDownloadList runs; it is reset on both normal exit and
     * exception.
     */
    public boolean isRun;
    private String server;
    private String id;
    private String pw;

    public FtpConnect(Context context, String server, String id, String pw, Handler handler) {
        this.mContext = context;
        this.server = server;
        this.id = id;
        this.pw = pw;
        this.mHandler = handler;
        // One client per instance; every method shares its connection. After ftpLogout disconnects
        // it, ftpConnect and ftpLogin are needed again.
        ftpClient = new FTPClient();

        isRun = false;
    }

    /**
     * Connects on the client's default port and accepts only a positive-completion reply; any
     * other reply or exception disconnects and returns false.
     */
    public boolean ftpConnect() {
        try {
            ftpClient.connect(server); //FTP Connect 21
            int reply = ftpClient.getReplyCode();
            System.out.println("ftpConnect connect reply : " + reply);
            if (FTPReply.isPositiveCompletion(reply)) {
                return true;
            } else {
                ftpClient.disconnect();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (Exception ex) {
                }
            }
            return false;
        }
    }

    public boolean ftpLogin() {
        boolean flag = false;
        try {
            // The 10000 ms timeout is set on the open socket, so call this only after ftpConnect
            // returned true.
            ftpClient.setSoTimeout(10000);
            if (ftpClient.login(id, pw)) {
                flag = true;
                System.out.println("로그인 성공");
            } else {
                System.out.println("로그인 실패");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public void getDownloadList(List<DownloadContentsModel> list, String name) {
        try {

            isRun = true;
            flag_download = true;

            // Lists the server's current working directory as left by login.
            FTPFile[] files = ftpClient.listFiles();
            List<FTPModel> getList = new ArrayList<>();
            // Matching is by exact name; a name that appears twice in list is queued twice. The
            // skip uses contains, so "a.jpg.pdf" is skipped too.
            for (int i = 0; i < files.length; i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (files[i].getName().equals(list.get(j).getStrFileName())) {
                        if(list.get(j).getStrFileName().contains(".jpg") || list.get(j).getStrFileName().contains(".png"))
                            continue;
                        getList.add(new FTPModel(files[i].getName(), files[i].getSize()));
                    }
                }
            }

            // flag_download is checked before each file, so a stop takes effect only after the
            // current transfer returns.
            for (int i = 0; i < getList.size() && flag_download; i++) {
                // Sent before the transfer starts, with a zero-based index; the 3rd of 5 files
                // gives arg1 5 and arg2 2.
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = getList.size();
                msg.arg2 = i;
                msg.obj = getList.get(i).getFileName();
                mHandler.sendMessage(msg);

                // Every file is saved as DATA_FOLDER/name.pdf, so with several matches a later
                // file replaces an earlier one.
                downloadContents(getList.get(i).getFileName(), getList.get(i).getFileSize(), name);

            }

            isRun = false;
            // Completion is reported only when the run was not stopped.
            if(flag_download==true) {
                mHandler.sendEmptyMessage(4);
            }

            // Logs out on both paths, so another run needs ftpConnect and ftpLogin again.
            ftpLogout();

        } catch (Exception e) {
            e.printStackTrace();
            isRun = false;
            ftpLogout();
        }
    }

    public void stopDownload() {
        flag_download = false;
        mHandler.removeMessages(0);
    }

    public void downloadDnaFile(String fileName) {
        try {
            FTPFile[] files = ftpClient.listFiles();
            long fileSize = 0;
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals(fileName)) {
                    fileSize = files[i].getSize();
                }
            }
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            // 1 MB transfer buffer.
            ftpClient.setBufferSize(1024 * 1024);

            // Final copy so the anonymous stream below can read it.
            final long finalFileSize = fileSize;

            File file = new File(Constant.DATA_FOLDER, fileName);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // afterWrite fires after every write with the running byte count; percent is
            // count*100/size in long math, e.g. 524288 of 2097152 bytes gives 25. Sending at the
            // front of the queue puts progress ahead of messages already waiting.
            CountingOutputStream countingOutputStream = new CountingOutputStream(fileOutputStream) {
                @Override
                public void afterWrite(int n) throws IOException {
                    super.afterWrite(n);
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = (int) ((getCount() * 100) / finalFileSize);
                    mHandler.sendMessageAtFrontOfQueue(msg);
                }
            };

            boolean isSuccess = ftpClient.retrieveFile(fileName, countingOutputStream);
            fileOutputStream.close();
            if (isSuccess) {
                Log.i("ContentDownload", fileName + "다운로드 완료");

                Message msg = new Message();
                msg.what = 3;
                msg.obj = fileName;
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the remote fileName locally as name.pdf; size comes from the listing and is the
     * divisor for progress.
     */
    public void downloadContents(String fileName, long size, String name) {
        try {
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            ftpClient.setBufferSize(1024 * 1024);

            File file = new File(Constant.DATA_FOLDER, name+".pdf");
            if (file.exists()) {
                file.delete();
            }
            outputStream = new FileOutputStream(file);
            CountingOutputStream countingOutputStream = new CountingOutputStream(outputStream) {
                @Override
                public void afterWrite(int n) throws IOException {
                    super.afterWrite(n);
                    // Once stopped, no further progress is sent even though bytes keep arriving.
                    if (flag_download) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = (int) ((getCount() * 100) / size);
                        mHandler.sendMessageAtFrontOfQueue(msg);
                    }
                }
            };

            boolean isSuccess = ftpClient.retrieveFile(fileName, countingOutputStream);
            outputStream.close();
            // A stop during the transfer deletes the partial file and sends no what=3.
            if (isSuccess && flag_download) {
                Log.i("ContentDownload", fileName + "다운로드 완료");

                Message msg = new Message();
                msg.what = 3;
                msg.obj = fileName;
                mHandler.sendMessage(msg);
            } else if(flag_download==false) {
                File removeFile = new File(Constant.DATA_FOLDER + "/" + name+".pdf");
                removeFile.delete();
            }
        } catch (Exception e) {
            // The exception is not rethrown, so getDownloadList goes on to the next file after the
            // partial file is removed.
            IOUtils.closeQuietly(outputStream);
            File removeFile = new File(Constant.DATA_FOLDER + "/" + name+".pdf");
            removeFile.delete();
            e.printStackTrace();
        }
    }

    public void ftpLogout() {
        try {
            // If logout throws, disconnect is skipped. NetworkOnMainThreadException is the runtime
            // error Android raises for network calls on the main thread.
            ftpClient.logout();
            ftpClient.disconnect();
        } catch (NetworkOnMainThreadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        if (ftpClient.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs abort and logout on a new thread because both do network I/O; the method returns at
     * once, and failures are only printed.
     */
    public void ftpAbort() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ftpClient.abort();
                    ftpLogout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }
}
