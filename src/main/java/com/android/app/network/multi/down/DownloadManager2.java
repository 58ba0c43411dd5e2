package com.android.app.network.multi.down;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.android.app.network.multi.database.DownloadDao;
import com.android.app.network.multi.down.bean.DownloadInfo;
import com.android.app.network.multi.down.bean.HttpRequester;
import com.android.app.network.multi.down.bean.TaskStore;
import com.android.app.network.ssl.StreamUtils;
import com.android.app.util.log.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Coordinates block downloads for each DownloadInfo. tasks maps each info key to its info, and
 * each info holds one DownloadTask per block index. State codes used here are 0 init, 1
 * downloading, 2 paused, 3 reported as error, and 4 finished.
 */
public class DownloadManager2 extends Binder {

    public DownloadManager2(Context context, TaskStore store) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.store = store;
        this.lock = new Object();
        this.callbacks = new HashMap<>();
        this.executors = new ExecutorProvider();
        this.tasks = new Hashtable<>();
        this.updateInterval = 1000;
    }

    /**
     * Registers the checker that onDownloadFinished runs for records naming it.
     */
    public void addChecker(String name, FileChecker checker) {
        callbacks.put(name, checker);
    }

    public long getUpdateInterval(){
        return updateInterval;
    }

    /**
     * A probing info gets a ProbeDownloader, which has to learn the length first. Otherwise the
     * block is fetched with a range request.
     */
    public DownloadTask createTask(DownloadInfo d, int index){
       if(d.probe){
           return new DownloadTask(new ProbeDownloader(), d, index);
       } else {
           return new DownloadTask(new RangeDownloader(), d, index);
       }
    }

    private TaskExecutor getTaskExecutor(DownloadInfo bean){
       return selectExecutor(bean.info.executorType);
    }

    /**
     * 下载数据的抽象连接, 记录当前写入的位置
     */
    public abstract static class DownloadWorker {
        /**
         * Absolute file offset of the next byte to write. writeToLocal seeks to it and advances it
         * by every read.
         */
        private long position = 0L;

        public long getPosition() {
            return position;
        }

        public void setPosition(long position) {
            this.position = position;
        }

        /**
         * Returns the number of bytes read, or -1 at end of stream, which ends the write loop.
         */
        public abstract int read(byte[] buf) throws IOException;

        public abstract boolean download(DownloadInfo bean, int index);

        public abstract String getErrorMessage();

        public abstract void close();
    }

    public class RangeDownloader extends DownloadWorker{

        // An object oriented approach to network connection
        // 一个面向对象的网络连接途径
        //
        HttpURLConnection connection = null;
        InputStream inputStream = null;


        String errorMessage = "";

        public RangeDownloader() {
            super();
        }

        // Expose error message
        // 暴露错误信息
        //
        @Override
        public String getErrorMessage() {
            return errorMessage;
        }

        @Override
        public boolean download(DownloadInfo bean, int index) {
            boolean connected = false;
            // Example: saved position 1000 and endPositions 1999 send "bytes=1000-1999", which
            // asks for 1000 bytes because both ends are inclusive.
            try {
                // Set the current position to the saved position of the block
                // 设置当前的位置为该区块已保存的位置
                //
                setPosition(bean.positions[index]);

                // send a HTTP request to the server
                // 向服务端发送 HTTP 请求
                //
                connection = new HttpRequester().request(bean.info.url, "GET",
                        "bytes=" + getPosition() + "-" + bean.endPositions[index]);

                // Determine partial request acceptance
                // 决定部分请求接受
                //
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_PARTIAL
                        || (responseCode == HttpURLConnection.HTTP_OK && getPosition() == 0)) {
                    // 获取下载的 InputStream
                    //
                    inputStream = connection.getInputStream();
                    // connected is true only once a stream is open. Otherwise errorMessage is set,
                    // and run() reports it as error 1.
                    connected = true;
                } else {
                    // create a descriptive error message
                    // 创建一个描述错误信息
                    errorMessage = String.format("getResponseCode %s", responseCode);
                }
            } catch (Exception e) {
                // Exceptions become the error text instead of propagating, so run() only ever sees
                // false.
                errorMessage = String.format("%s", e);
            }
            return connected;
        }
        // read bytes from HTTP into the buffer, return the actual number of bytes read
        //
        @Override
        public int read(byte[] buf) throws IOException {
            return inputStream.read(buf);
        }
        // close the network channel
        @Override
        public void close() {
            // if the connection exists
            if (connection != null) {
                // inputStream exists only after a connection was made, so nothing is released when
                // no connection exists.
                connection.disconnect();
                StreamUtils.close(inputStream);
            }
        }
    }

    // read the number of the file size first, and follow the RangeDownloader
    // 首先读取文件大小的数量，之后按照 RangeDownloader 下载
    public class ProbeDownloader extends RangeDownloader {
        public ProbeDownloader(){
            super();
        }

        /**
         * Requests the whole file without a range to learn its length. If a length header is
         * present, the same stream is kept and the block writes from 0. Otherwise the body is
         * skipped through to get a byte count, the connection is closed, and a ranged request
         * follows.
         */
        @Override
        public boolean download(DownloadInfo bean, int index) {
            boolean connectd = false;
            try {
                // Probing always restarts the block at 0, since there is no known length to resume
                // against.
                setPosition(0);
                bean.positions[index] = getPosition();

                connection = new HttpRequester().request(bean.info.url, "GET", null);
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        bean.info.size = connection.getContentLengthLong();
                    } else {
                        bean.info.size = connection.getContentLength();
                    }
                    // A missing or zero length header: the count returned by skip becomes the
                    // length instead.
                    if(bean.info.size <= 0){
                        bean.info.size = inputStream.skip(Long.MAX_VALUE);
                        connectd = false;
                        close();
                    } else {
                        connectd = true;
                    }

                    AppLogger.d("DownManager", "IgnoreNetworkHandleImp connect: " + bean.info);
                    if(bean.info.size > 0) {
                        // Example: length 5000 gives endPositions[0] 4999, the last byte index,
                        // because Range ends are inclusive.
                        bean.endPositions[0] = bean.info.size - 1;
                        // 已取得文件大小, 不再需要探测
                        bean.probe = false;

                        // The probe stream was closed after counting, so a second, ranged request
                        // fetches the data.
                        if (!connectd) {
                            return super.download(bean, index);
                        }
                    } else {
                        // The length is still unknown, so this returns false and run() records
                        // error 1.
                        errorMessage = String.format("getResponseCode size get error %s", "-1");
                    }
                } else {
                    errorMessage = String.format("getResponseCode %s", responseCode);
                }
            } catch (Exception e) {
                errorMessage = String.format("%s", e);
            }
            return connectd;
        }
    }
    /* start backgound downloads of the task // 开始后台任务下载
     * */
    public void start(DownloadInfo info){
        // canStart, the tasks insert and the scheduling all run under lock, so two starts for the
        // same key cannot both pass the check.
        synchronized (lock) {
            info.prepare();
            if (!canStart(info)) {
                return;
            }

            // For persistent infos, a saved row for the same path and url whose info no longer
            // matches is removed before the restart.
            if(info.isPersistent()) {
                DownloadDao.getInstance(context).deleteStale(info);
            }

            // Key: url | path
            // Value: downloadInfo
            //
            tasks.put(info.getKey(), info);

            // update info's download status to downloading (1)
            // 标志当前的下载状态
            //
            info.info.state = 1;

            // record this download task was stared
            // 记录当前下载任务已经被开始
            //
            store.onStart(info);

            // how many blocks there are from the download
            // 下载自的有多少个区块
            //
            int blockCount = info.blockCount;

            int state = info.info.state;

            if(state == 1){
                // add blockCount to active tasks

                for (int i = 0; i < blockCount; i++) {
                    int progress = info.getProgress(i);

                    // A block is scheduled only when getProgress is negative or the info is still
                    // probing. Other blocks get no new task here.
                    if (progress < 0 || info.probe) {
                        // if progress less then 0, it means the download failed, and then start again
                        // 如果 progress 小于 0, 说明下载失败， 然后重新开始下载
                        //
                        DownloadTask downloadTask = info.tasks.get(i);
                       // A live task for the block is kept rather than starting a second writer on
                       // the same file range. A cancelled one is replaced.
                       if(downloadTask != null ) {
                           if (!downloadTask.cancelled) {
                                if(downloadTask != null){
                                    Log.d("DownManager", "already task exec: "+downloadTask+"\t"+i);
                                }
                                // task is still running
                                // 任务仍在执行, 不再重复创建
                                //
                                continue;
                            }
                        }

                        // a new task is used to handle the current index block to download
                        // 一个新的任务被用来下载当前索引的区块
                        //
                        DownloadTask task = createTask(info, i);

                        // execute the task
                        // 执行这些任务
                        //
                        getTaskExecutor(info).schedule(task);

                        // add download task to active tasks
                        //
                        info.tasks.put(i, task);
                    }
                }
            }


            // While probing, the length is not known yet, so status is checked only when the probe
            // task ends.
            if (!info.probe) {
                // update current download states
                // 更新当前下载的状态
                //
                updateStatus(info, false);
            }
        }
    }

    /**
     * Protected so subclasses can change how executor types are resolved.
     */
    protected TaskExecutor selectExecutor(int executor) {
        return executors.getExecutor(executor);
    }

    /**
     * A key may start only when it is not tracked or its tracked info is paused (state 2). A
     * rejected start is reported to the store together with the existing info, which may be null.
     */
    public boolean canStart(DownloadInfo info){
        DownloadInfo exist = tasks.get(info.getKey());
        // state 2: paused
        if(info != null
                && info.isValid()
                && (exist == null || exist.info.state == 2)
        ){
            return true;
        } else {
            store.onRejected(info, exist);
            return false;
        }
    }


    // update
    private void updateStatus(DownloadInfo bean, boolean probe) {
        // current download state is downloading (1) or init (0)
        //
        if(bean.info.state == 1 || bean.info.state == 0){
            // Tallies blocks by getProgress: 0 counts as pause, negative as error, positive as
            // downloading. Example: three blocks at 0, 0, 0 give pause 3, which equals blockCount,
            // so state becomes 4.
            int error = 0;
            int pause = 0;
            int downloading = 0;

            // check all task state on every block
            //
            for(int i =0; i< bean.blockCount; i++){
                int progress = bean.getProgress(i);
                if(progress == 0) {
                    pause++;
                } else if(progress < 0){
                    error++;
                } else if(progress > 0){
                    downloading++;
                }
            }

            if(downloading > 0) setError(bean, 32, null);
            else if(pause == bean.blockCount){
                // all blocks done: finished (4)
                bean.info.state = 4;
            } else if(error > 0){
                bean.info.state = 1;
            }
        }

        // get the current download status again
        // 
        int state = bean.info.state;

        switch (state){
            // Here probe is the negation of complete from run(), so it is true when the last task
            // ended uncancelled. State 1 with no tasks left and bytes already written to block 0
            // is reported as error 32.
            case 1:
                // no task left but the data was not completed
                if(probe && bean.tasks.isEmpty() && bean.positions[0] > 0){
                    setError(bean, 32, "length is error!");
                    store.onError(this, bean);
                }
                break;
            case 3:
                store.onError(this, bean);
                break;
            case 4:
                // if is main thread, schedule the callback on the executor
                if(isMainThread()){
                    getTaskExecutor(bean).schedule(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadFinished(bean);
                        }
                    });
                }else {
                    onDownloadFinished(bean);
                }
                // 将结果回调到 onDownloadFinished
                // 参数是 bean
                break;
        }
    }

    /**
     * callback finish status when download finished
     */
    public void onDownloadFinished(DownloadInfo bean) {
        // The data sits at getLocalPath until it is renamed. If that file is missing, info.filePath is
        // checked and used instead.
        String path = bean.getLocalPath();
        File localFile = new File(path);
        if (!localFile.exists()) {
            path = bean.info.filePath;
            localFile = new File(path);
        }
        boolean checked = true;
        // No checker registered under the record's checkerName counts as passing.
        FileChecker checker = callbacks.get(bean.info.checkerName);
        if (checker != null) {
            checked = checker.check(bean, path);
        }

        // rename to the target path
        if (checked) {
            localFile.renameTo(new File(bean.info.filePath));
        }
        // remove() runs on both outcomes: it drops the tracked info, its database row and the file
        // at getLocalPath before the store is told the result.
        remove(bean.getKey());
        if (checked) {
            store.onComplete(bean);
        } else {
            // Error 31 when the checker rejects the file.
            setError(bean, 31, "need md5 " + bean.info.md5);
            store.onError(this, bean);
        }
    }

    protected Context context;

    public boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * saving time interval
     */
    long updateInterval;
    /**
     * Guards start(). Progress and database saves lock on the DownloadInfo itself instead.
     */
    public Object lock;


    /**
     * store of downloading information
     */
    protected TaskStore store;

    /**
     * Checkers keyed by checker name, consulted only in onDownloadFinished.
     */
    private HashMap<String, FileChecker> callbacks;


    /**
     * is there any active downloading tasks
     */
    public boolean hasActiveTasks() {
        // Active means some tracked info still holds at least one block task. Tracked infos with
        // no tasks do not count.
        if (tasks.isEmpty()) {
            return false;
        }
        Collection<DownloadInfo> values = tasks.values();
        for (DownloadInfo d : values) {
            if (!d.tasks.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private ExecutorProvider executors;

    /**
     * Keyed by getKey(). Hashtable synchronizes each call made from task threads and start().
     */
    protected Hashtable<String, DownloadInfo> tasks;

    /**
     * download asynchronous task
     */
    public class DownloadTask implements Runnable {

        /**
         * download data worker
         */
        public DownloadWorker worker;


        /**
         * time of the last progress save
         */
        private long lastUpdate;

        /**
         * is cancel the task
         */
        protected volatile boolean cancelled = false;

        /**
         * know which block of the download needs
         */
        private int index;

        /**
         * download information
         */
        private volatile DownloadInfo downloadBean;

        /**
         * constructor with download information
         */
        DownloadTask(DownloadWorker dataBean, DownloadInfo bean, int index) {
            // One task per block index. The worker carries that block's connection and write
            // position.
            this.downloadBean = bean;
            this.index = index;
            this.worker = dataBean;
        }

        @Override
        public String toString() {
            return "DownLoadTask{" +
                    "mDownloadBean=" + downloadBean +
                    ", mIndex=" + index +
                    ", cancelTask=" + cancelled +
                    '}';
        }

        /**
         * run
         * write the download information to the disk
         */
        @Override
        public void run() {

            // state 2: paused
            if (downloadBean.info.state == 2) {
                // A task for a paused info skips the connection. It still passes through
                // writeToLocal, which writes nothing, and then the finally block, which removes it
                // from the info.
                cancelled = true;
            }
            // Block downloads run at background priority so they do not compete with foreground
            // work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            File local = new File(downloadBean.getLocalPath());

            boolean connected = false;
            try {
                // connect to server
                // 参数是 下载信息，和 index
                //
                if(cancelled) {
                    Log.d("DownManager", "run: already cancel");
                } else{
                    connected = worker.download(downloadBean, index);
                }

                // State is checked again after connecting, because a pause can arrive while the
                // request is in flight.
                if (downloadBean.info.state == 2) {
                    cancelled = true;
                }


                // the connection failed
                // 连接失败
                if (!connected && !cancelled) {
                    // Error code 1 carries the worker's message, and no data is written.
                    setError(downloadBean, 1, worker.getErrorMessage());
                    //
                } else {
                    // 写入本地文件
                    writeToLocal(downloadBean, index, local);

                    // A cancelled task makes no further store or database saves once its loop
                    // stops.
                    if (!cancelled) {
                        // 保存进度并更新数据库
                        saveProgress(downloadBean);
                        updateDatabase(downloadBean);
                    }
                }
            } catch (Exception e) {
                Log.e("DownManager", "run: "+e);
            } finally {
                worker.close();
                // store the value of cancel before cancel() sets it
                // 存储 cancel 的值
                boolean complete = cancelled;
                DownloadInfo bean = downloadBean;
                // cancel the current task and remove it from the bean
                // 取消当前任务并从 bean 中移除
                cancel();
                // Only the last task of an info to leave triggers the status check, so the blocks
                // are tallied once all have stopped.
                if(bean != null && bean.tasks.isEmpty()) {
                    updateStatus(bean, !complete);
                }
                // Clearing the info makes any later stop() return false instead of rescheduling.
                downloadBean = null;
            }
        }

        /**
         * cancel task
         */
        private void cancel() {
            // Removing the index from the info's tasks is what lets start() schedule that block
            // again.
            cancelled = true;
            if (downloadBean != null) {
                downloadBean.tasks.remove(index);
            }

        }

        /**
         * Marks the task cancelled and runs it again through execute(). That run skips the
         * connection and writes nothing. A run already inside the read loop checks the same flag.
         * Returns false once run() has finished.
         */
        public boolean stop() {
            if (downloadBean != null) {
                cancel();
                getTaskExecutor(downloadBean).execute(this);
                return true;
            } else {
                return false;
            }
        }

        /**
         * resume download the bean's corresponding index
         * download tasks of information still existed locally, and write to local
         */
        protected void writeToLocal(DownloadInfo bean, int index, File file) {

            // All blocks write into the same file, each seeking to its own offset.
            RandomAccessFile localRandomAccessFile = null;
            try {
                // Randomly access files for the specified file
                // 随机访问该指定文件
                // rwd: 读写, 并同步写入文件内容
                localRandomAccessFile = new RandomAccessFile(file, "rwd");
                // the file pointer begins at the current position, in bytes
                // 文件指针以字节为单位的偏移量
                localRandomAccessFile.seek(this.worker.getPosition());

                // a buffer for the data read at one time
                // 一次读取数据的缓存
                byte[] buffer = new byte[8192];

                int length = -1;
                // read data from the network and write it to the file
                // 循环读取数据写入文件
                while (!cancelled && (length = worker.read(buffer)) != -1) {

                    // 判断当前位置是否小于已记录的位置, 小于的话表示错误
                    // synchronization error
                    if (worker.getPosition() < bean.positions[index]) {
                        // Setting cancelled also makes run() skip the final progress and database
                        // save.
                        this.cancelled = true;
                        String error = "synchronization error: " + bean.positions[index] + " | " + worker.getPosition();
                        bean.errors.add(error);
                        break;
                    }
                    // Example: position 4096 and a 1000 byte read write bytes 4096 to 5095 and
                    // leave the position at 5096.
                    localRandomAccessFile.write(buffer, 0, length);
                    // advance the position by the bytes written
                    // 按写入的字节数移动位置
                    worker.setPosition(worker.getPosition() + length);
                    // store current position in the bean position
                    // 在 bean 中存储目前的位置
                    bean.positions[index] = worker.getPosition();

                    // current time minus the last update time > update interval, update the status
                    // 当前时间 - 最后的更新时间 > 更新间隔, 更新下状态
                    long nowTime = System.currentTimeMillis();
                    // Throttle: with updateInterval 1000, a persist and database write happen at
                    // most about once a second per task. lastUpdate starts at 0, so the first
                    // chunk of each task saves.
                    if (nowTime - lastUpdate > getUpdateInterval()) {
                        if (!cancelled) {
                            // write to file, if the process killed
                            // 写入文件, 如果进程被杀
                            store.persist(bean);
                            lastUpdate = nowTime;
                            updateDatabase(bean);

                            synchronized (bean) {
                                saveProgress(bean);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Read or write failures become error 2 on the info. run() still saves progress
                // afterwards unless the task was cancelled.
                setError(bean, 2, String.valueOf(e));
                e.printStackTrace();
                Log.e("DownManager", "writeToLocal: "+e);
            } finally {
                if (localRandomAccessFile != null) {
                    try {
                        localRandomAccessFile.close();
                    } catch (IOException e) {
                        Log.e("DownManager", "writeToLocal close: "+e);
                    }
                }
            }
        }

        protected void updateDatabase(DownloadInfo bean) {
            // Locks on the info so concurrent block tasks serialize its JSON snapshot and the row
            // write.
            synchronized (bean) {
                DownloadDao downloadDao = DownloadDao.getInstance(context);
                // update
                //具体的更新方法
                downloadDao.update(bean);
            }
        }

        protected void saveProgress(DownloadInfo bean) {
            // Nothing is reported while probing, since the length is unknown. A total above
            // info.size is not reported either.
            if (bean.probe) {
                return;
            }
            // 返回downloadSize 大小
            long total = bean.getDownloadedSize();
            if (total <= bean.info.size) {
                // 通知下载进度
                //
                store.onProgress(bean, total);
            }
        }
    }

    /**
     * Protected so subclasses can intercept the codes used here: 1, 2, 31 and 32.
     */
    protected void setError(DownloadInfo bean, int code, String error) {
        bean.setError(code, error);
    }

    public void remove(String key) {
        DownloadInfo d = tasks.get(key);
        if (d != null) {
            // Marking the info deleted first makes later DownloadDao.update calls skip it, so
            // progress saves still in flight do not write back the row deleted below.
            d.deleted = true;
            removeTask(d);
            DownloadDao.getInstance(context).delete(d.info.filePath);
            try {
                new File(d.getLocalPath()).delete();
            } catch (Exception e) {
                Log.e("DownManager", "remove: "+e );
            }
        }
    }

    /**
     * stop download threads' by task
     *
     * @param task
     * @return
     */
    private DownloadInfo removeTask(DownloadInfo task) {
        if (task != null) {
            cancelTasks(task); // cancelTasks task
            tasks.remove(task.getKey());

        }
        return task;
    }

    /**
     * stop the threads: sub threads tasks belong to the downloads stored in the tasks
     *
     * @param task
     */
    private void cancelTasks(DownloadInfo task) {
        if (task != null) {
            // iterate through all current downloads the task corresponding to the thread // cancel
            // 遍历所有当前的下载任务 对应的线程  //
            Set<Integer> keys = task.tasks.keySet();
            Set<Integer> instances = new CopyOnWriteArraySet<>(keys);
            Log.d("DownManager", "removeTasks: "+task + "\n" + instances);

            // iterate over a copy to avoid a concurrent modification exception
            // 遍历副本, 避免并发修改异常
            for (Integer i : instances) {

                DownloadTask downloadTask = task.tasks.get(i);
                Log.d("DownManager", "removeTasks: "+downloadTask);
                if (downloadTask != null) {
                    downloadTask.stop();
                }
            }
        }

        // stop() removes each task from its info immediately, so the info being cancelled no
        // longer counts as active here.
        if (!hasActiveTasks()) {
            store.onIdle();
        }
    }

}
