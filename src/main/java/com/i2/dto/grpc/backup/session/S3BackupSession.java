/*
 * Stores backup files as objects in an S3-compatible bucket, behind the file-style open, read,
 * write, close, list, copy and delete calls of BackupSession. open must run first: it builds the
 * S3 client and the static part-upload pool. openFile then registers a BackupFile in openedFiles,
 * and write, read and closeFile look that record up by path. Writes fill one heap buffer of
 * partSize MiB at a time, and each full buffer goes to the pool as one multipart part. On close,
 * the upload is either completed as a multipart upload or, for data that never filled a buffer,
 * sent as a single put. threadTotal counts the tasks still in flight so that shutdown can wait for
 * them.
 */
package com.i2.dto.grpc.backup.session;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.CopyPartRequest;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.DeleteObjectsResult;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.i2.dto.grpc.mode.BackupFile;
import com.i2.dto.grpc.mode.DelInfo;
import com.i2.dto.grpc.mode.ObjInfo;
import com.i2.dto.grpc.mode.ObjectAttr;
import com.i2.dto.grpc.util.IsFileException;
import com.i2.util.OpenConstant;
import com.i2.util.SystemConfig;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;
import io.netty.buffer.UnpooledByteBufAllocator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Relies on inherited session fields: bucket, url, accessKey, secretKey, partSize (in MiB, because
 * every use shifts it left by 20), openedFiles, lastUseTime and open.
 */
public class S3BackupSession extends BackupSession {
    private final static Logger logger = LogManager.getLogger(S3BackupSession.class);
    /**
     * Static, so every session shares one pool. It runs part uploads, single puts, multipart
     * completions and bulk deletes, and initPool creates it on first use.
     */
    private static volatile ThreadPoolExecutor partUploadPool;

    /**
     * Built by open. listBucket assigns its own client to this field and shuts that client down
     * before it returns, so open has to run again after listBucket before any object operation.
     */
    private AmazonS3 s3Client;

    /**
     * Tasks this session has submitted to the shared pool that have not finished yet. Each task
     * decrements it in its finally block, and shutdown polls it until it reaches zero.
     */
    private final AtomicInteger threadTotal = new AtomicInteger(0);
    private final static int DEFAULT_POOL_SIZE = 10;
    /**
     * Keyed by listing prefix only. Holds the listing from the previous listFiles call, so each
     * repeated call on the same prefix returns the next page.
     */
    private final Map<String, ObjectListing> listingCache = new ConcurrentHashMap<>();

    /**
     * Heap that buffer allocation leaves free: one fifth of the maximum heap, for example about
     * 819 MiB when the maximum heap is 4 GiB.
     */
    private final static long savedMemory = Runtime.getRuntime().maxMemory() / 5;
    private final static MemoryMXBean MEMORY_MX_BEAN = ManagementFactory.getMemoryMXBean();
    /**
     * The argument false means preferDirect is off, so write buffers live on the Java heap. That
     * is why setBuffer measures heap usage before it allocates.
     */
    private final static UnpooledByteBufAllocator BUF_ALLOCATOR = new UnpooledByteBufAllocator(false);

    protected S3BackupSession() {
    }

    /**
     * Synchronized and static, with a second null check inside, so sessions that race here still
     * create only one pool. A non-numeric grpc.pool_size makes Integer.parseInt throw.
     */
    private synchronized static void initPool() {
        if (partUploadPool == null) {
            String poolSizeStr = SystemConfig.getInstance().getConfigByKey("grpc.pool_size");
            int poolSize = StringUtils.isNotBlank(poolSizeStr) ? Integer.parseInt(poolSizeStr) : DEFAULT_POOL_SIZE;
            ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("S3-part-upload-pool-%d").build();
            // Core size 0 with a SynchronousQueue means the queue holds nothing. Each task goes to
            // an idle thread or to a new thread, up to poolSize threads, and idle threads die
            // after 10 seconds. Once every thread is busy, execute would reject the task, so the
            // handler below takes over.
            partUploadPool = new ThreadPoolExecutor(0, poolSize, 10,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<>(), threadFactory, (run, threadPool) -> {
                if (!threadPool.isShutdown()) {
                    try {
                        // put blocks the submitting thread until a worker takes the task, so a
                        // full pool slows callers down instead of failing them. If that wait is
                        // interrupted, the error is logged and the task is not queued.
                        threadPool.getQueue().put(run);
                    } catch (InterruptedException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            });
            logger.info("grpc thread pool initialization succeeded, size: {}", poolSize);
        }
    }

    @Override
    public void open() {
        if (partUploadPool == null) {
            initPool();
        }
        lastUseTime = System.currentTimeMillis();
        AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
        ClientConfiguration clientConfig = new ClientConfiguration()
                .withSocketBufferSizeHints(65536, 65536)
                .withSocketTimeout((int) TimeUnit.MINUTES.toMillis(5))
                .withMaxErrorRetry(5);
        String endpoint = url.startsWith("http") ? url : "http://" + url;
        s3Client = AmazonS3ClientBuilder.standard()
                .withCredentials(new AWSStaticCredentialsProvider(credentials))
                .withClientConfiguration(clientConfig)
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, null))
                .build();
        open = true;
    }

    @Override
    public void openFile(String path, int flag) {
        lastUseTime = System.currentTimeMillis();
        BackupFile backupFile = new BackupFile();
        backupFile.setPath(path);
        // Any of the bits O_WRONLY, O_RDWR or O_CREAT opens for writing and sets state 1. Closing
        // therefore creates an empty object if none exists, even with no writes.
        if ((flag & OpenConstant.O_RDWR) > 0 || (flag & OpenConstant.O_WRONLY) > 0 || (flag & OpenConstant.O_CREAT) > 0) {
            backupFile.setWriteFile(true);
            backupFile.setFileState(1);
        }
        // The existence flag later decides whether closing a file that received no bytes leaves
        // the existing object alone or creates an empty one (see putObject).
        boolean objectExist = s3Client.doesObjectExist(bucket, backupFile.getPath());
        backupFile.setExists(objectExist);
        if (objectExist) {
            try {
                // The length recorded here is what read uses to clamp requests and to detect end
                // of file. If fetching metadata fails, the file is treated as absent with length
                // 0.
                long instanceLength = s3Client.getObjectMetadata(bucket, path).getInstanceLength();
                backupFile.setLength(new AtomicLong(instanceLength));
            } catch (AmazonS3Exception e) {
                logger.error(e.getMessage());
                logger.error("fail to open {}", path);
                backupFile.setLength(new AtomicLong(0));
                backupFile.setExists(false);
            }
        } else {
            backupFile.setLength(new AtomicLong(0));
        }
        logger.info("open file {}, flag {}", backupFile.getPath(), flag);
        // put replaces any BackupFile already registered under the same path.
        openedFiles.put(backupFile.getPath(), backupFile);
    }

    @Override
    public void write(String path, ByteBuffer data, int length) throws Exception {
        lastUseTime = System.currentTimeMillis();
        BackupFile file = openedFiles.get(path);
        Lock lock = file.getRwLock();
        lock.lock();
        try {
            if (!file.isWriteFile()) {
                file.setWriteFile(true);
                logger.info("upload {}", file.getPath());
            }
            // State 1 means there are writes that closeFile still has to finish.
            file.setFileState(1);
            bufferData(file, data, length);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called lazily when the first part is dispatched, not at openFile. Metadata and content type
     * are attached only when attrs is non-null, so a content type set without attrs is not sent
     * here.
     */
    private void initPartUpload(BackupFile file) {
        InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(bucket, file.getPath());
        if (file.getAttrs() != null) {
            ObjectMetadata objectMetadata = new ObjectMetadata();
            objectMetadata.setUserMetadata(file.getAttrs());
            objectMetadata.setContentType(file.getContentType());
            initRequest.withObjectMetadata(objectMetadata);
        }
        InitiateMultipartUploadResult initResult = s3Client.initiateMultipartUpload(initRequest);
        file.setUploadId(initResult.getUploadId());
        // S3 part numbers start at 1. uploadCount counts finished part tasks, and the tag list is
        // synchronized because pool threads append to it at the same time.
        file.setPartNum(new AtomicInteger(1));
        file.setUploadCount(new AtomicInteger(0));
        file.setPartETags(Collections.synchronizedList(new ArrayList<>()));
    }

    private void bufferData(BackupFile file, ByteBuffer data, int length) throws Exception {
        // The wrapper shares data's bytes starting at its position. Its reader index advances with
        // every writeBytes call, so each chunk below continues where the last one stopped.
        ByteBuf byteBuf = Unpooled.wrappedBuffer(data);
        // The capacity is partSize MiB, for example 8 << 20 = 8,388,608 bytes. It is an int, so
        // partSize must stay below 2048 for the value to stay positive.
        int bufferCapacity = partSize << 20;
        setBuffer(file, bufferCapacity);
        // Fast path: the whole write fits into the current buffer. For example, with 8 MiB parts,
        // an offset of 6 MiB and a 2 MiB write, the buffer fills exactly and is dispatched at
        // once.
        if (file.getOffset() + length <= ((long) partSize << 20)) {
            file.getBuff().writeBytes(byteBuf, length);
            file.setOffset(file.getOffset() + length);
            if (logger.isDebugEnabled()) {
                logger.debug("add {} byte to buffer, buffer size {}", length, file.getOffset());
            }
            if (file.getOffset() >= ((long) partSize << 20)) {
                doUploadPart(file, false);
            }
            // Surfaces a failure from any earlier part of this file, not only from the part just
            // dispatched.
            if (file.getException() != null) {
                throw file.getException();
            }
        } else {
            // The write crosses a part boundary, so it is split into chunks. Example with 8 MiB
            // parts, offset 6 MiB and a 5 MiB write: the first 2 MiB fill the buffer and are
            // dispatched, then the remaining 3 MiB go into a fresh buffer.
            int point = 0;
            while (point != length) {
                // The chunk is the smaller of the input still unread and the room left in the
                // buffer. Both are at most int-sized, so the cast keeps the value.
                int remainingLength = (int) Math.min(length - point, ((long) partSize << 20) - file.getOffset());
                // doUploadPart clears the file's buffer when it dispatches, so after a full part a
                // new buffer is allocated here.
                setBuffer(file, bufferCapacity);
                file.getBuff().writeBytes(byteBuf, remainingLength);
                point = point + remainingLength;
                file.setOffset(file.getOffset() + remainingLength);
                if (logger.isDebugEnabled()) {
                    logger.debug("add {} byte to buffer, buffer size {}", remainingLength, file.getOffset());
                }
                if (file.getOffset() >= ((long) partSize << 20)) {
                    doUploadPart(file, false);
                }
                if (file.getException() != null) {
                    throw file.getException();
                }
            }
        }
    }

    /**
     * Allocates only when the file has no buffer. The class-wide lock serializes allocations
     * across all sessions, so two callers cannot both count the same free heap.
     */
    private void setBuffer(BackupFile file, int bufferCapacity) throws InterruptedException {
        if (file.getBuff() == null) {
            synchronized (S3BackupSession.class) {
                int count = 0;
                // Polls every 10 ms until max minus used minus the reserve is at least one buffer.
                // Example: max 4096 MiB, used 3280 MiB and reserve 819 MiB leave -3 MiB, so the
                // loop waits. After 100 polls, about one second, every further poll also calls
                // System.gc.
                while (MEMORY_MX_BEAN.getHeapMemoryUsage().getMax() - MEMORY_MX_BEAN.getHeapMemoryUsage().getUsed() - savedMemory < bufferCapacity) {
                    TimeUnit.MILLISECONDS.sleep(10);
                    if (++count > 100) {
                        System.gc();
                    }
                }
                file.setBuff(BUF_ALLOCATOR.buffer(bufferCapacity));
            }
        }
    }

    /**
     * Hands the current buffer to a pool task and clears it from the file, so the next write
     * starts a new part. Once a part has gone out, the file is no longer treated as little, and
     * closing completes a multipart upload. When nothing is buffered, no part is sent.
     */
    private void doUploadPart(BackupFile file, boolean lastPart) {
        file.setLittleFile(false);
        ByteBuf buffer = file.getBuff();
        if (buffer != null) {
            file.setBuff(null);
        } else {
            return;
        }
        // The byte count is captured before it is reset below. It is both the part size and the
        // number of bytes the stream exposes.
        long offset = file.getOffset();
        if (file.getUploadId() == null) {
            initPartUpload(file);
        }
        int partNumber = file.getPartNum().get();
        Runnable uploadThread = () -> {
            // The length argument limits the stream to the bytes written so far. The true argument
            // releases the buffer when the stream closes, so every part's memory is freed after
            // its upload, whether it succeeds or fails.
            try (ByteBufInputStream byteBufInputStream = new ByteBufInputStream(buffer, (int) offset, true)) {
                UploadPartRequest uploadPartRequest = new UploadPartRequest()
                        .withBucketName(bucket)
                        .withKey(file.getPath())
                        .withUploadId(file.getUploadId())
                        .withPartNumber(partNumber)
                        .withInputStream(byteBufInputStream)
                        .withPartSize(offset)
                        .withLastPart(lastPart);
                if (logger.isDebugEnabled()) {
                    logger.debug("part size {} MB", offset >> 20);
                }
                UploadPartResult uploadPartResult = s3Client.uploadPart(uploadPartRequest);
                // Tags are appended in the order parts finish, and each tag carries its own part
                // number.
                file.getPartETags().add(uploadPartResult.getPartETag());
            } catch (Exception e) {
                file.setException(e);
            } finally {
                // Counted on both success and failure. writeComplete's wait relies on this to see
                // every dispatched part accounted for.
                file.getUploadCount().incrementAndGet();
                threadTotal.decrementAndGet();
            }
        };
        // The counters advance in the caller's thread before execute, which may block while the
        // pool is full. That way the next part gets the next number and shutdown already sees the
        // task.
        threadTotal.incrementAndGet();
        file.getPartNum().incrementAndGet();
        file.setOffset(0);
        partUploadPool.execute(uploadThread);
    }

    /**
     * Runs putObject on the pool for a file whose data never filled a buffer.
     */
    private void putObjectAsync(BackupFile file) {
        Runnable runnable = () -> putObject(file);
        partUploadPool.execute(runnable);
        threadTotal.incrementAndGet();
    }

    /**
     * Sends the whole file in one request with the buffered bytes as content. Whatever the
     * outcome, the file ends in state 3, and any error is stored on the file for the waiting
     * closer.
     */
    private void putObject(BackupFile file) {
        if (file.getBuff() == null) {
            // Opened for writing but nothing was written: an existing object is left untouched. A
            // missing object gets an empty buffer, so a zero-length object is created.
            if (file.isExists()) {
                file.setFileState(3);
                threadTotal.decrementAndGet();
                return;
            }
            file.setBuff(BUF_ALLOCATOR.buffer(0));
        }
        // The stream exposes exactly offset bytes and releases the buffer on close. The content
        // length is set to that same count.
        try (ByteBufInputStream byteBufInputStream = new ByteBufInputStream(file.getBuff(), (int) file.getOffset(), true)) {
            ObjectMetadata objectMetadata = new ObjectMetadata();
            objectMetadata.setContentLength(file.getOffset());
            objectMetadata.setContentType(file.getContentType());
            if (file.getAttrs() != null) {
                objectMetadata.setUserMetadata(file.getAttrs());
            }
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, file.getPath(), byteBufInputStream, objectMetadata);
            s3Client.putObject(putObjectRequest);
            logger.info("upload complete {}", file.getPath());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            file.setException(e);
        } finally {
            file.setFileState(3);
            threadTotal.decrementAndGet();
        }
    }

    @Override
    public void closeFile(String path) throws Exception {
        lastUseTime = System.currentTimeMillis();
        BackupFile file = openedFiles.get(path);
        Lock lock = file.getRwLock();
        lock.lock();
        try {
            if (file.isWriteFile() && file.getFileState() == 1) {
                writeComplete(file);
            }
            if (file.getReadInputStream() != null) {
                file.getReadInputStream().close();
            }
        } finally {
            openedFiles.remove(path);
            lock.unlock();
        }
    }

    /**
     * Moves the file to state 2 (completing) and blocks until the state reaches 3 or a stored
     * upload error is thrown. Multipart files send their remaining bytes as the last part, wait
     * for every part, then complete the upload on the pool. Little files are sent with a single
     * put.
     */
    private void writeComplete(BackupFile file) throws Exception {
        file.setFileState(2);
        lastUseTime = System.currentTimeMillis();
        if (!file.isLittleFile()) {
            doUploadPart(file, true);
            logger.info("Waiting for part upload to complete...");
            // Every dispatched part advances partNum, and every finished part task advances
            // uploadCount, even on failure. So all parts are done when uploadCount equals partNum
            // - 1; for example, three parts leave partNum at 4. A failed part's exception is
            // rethrown from here, also when every part had finished before the first check.
            while (file.getUploadCount().get() != file.getPartNum().get() - 1) {
                try {
                    Thread.sleep(10);
                    if (file.getException() != null) {
                        throw file.getException();
                    }
                } catch (InterruptedException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            // Catches a failure recorded by the last part task to finish, which the loop above may
            // not have polled.
            if (file.getException() != null) {
                throw file.getException();
            }
            logger.info("merging {}", file.getPath());
            String path = file.getPath();
            String uploadId = file.getUploadId();
            List<PartETag> partETags = file.getPartETags();
            // Counted before execute so that shutdown waits for the completion request.
            threadTotal.incrementAndGet();
            Runnable uploadComplete = () -> {
                try {
                    CompleteMultipartUploadRequest compRequest = new CompleteMultipartUploadRequest(bucket, path, uploadId, partETags);
                    s3Client.completeMultipartUpload(compRequest);
                    logger.info("upload complete {}", path);
                    // State 3 is set only on success. A failed completion leaves state 2 and
                    // stores the exception, which the loop below then throws.
                    file.setFileState(3);
                } catch (Exception e) {
                    file.setException(e);
                } finally {
                    threadTotal.decrementAndGet();
                }
            };
            partUploadPool.execute(uploadComplete);
        } else {
            putObjectAsync(file);
        }
        // check complete
        int count = 0;
        // The loop ends only when the state leaves 2 with no stored exception. A stored exception
        // is thrown on the next pass. Every 100 polls, about one second, lastUseTime is refreshed
        // so a long completion still counts as activity.
        while (file.getFileState() == 2 || file.getException() != null) {
            if (++count == 100) {
                lastUseTime = System.currentTimeMillis();
                count = 0;
            }
            try {
                if (file.getException() != null) {
                    throw file.getException();
                }
                Thread.sleep(10);
            } catch (InterruptedException e) {
                logger.error(e.getMessage(), e);
            }
        }
        // Only the single-put path can still hold a buffer here. Its stream has usually released
        // it already, so the reference-count check avoids a second release.
        if (file.getBuff() != null && file.getBuff().refCnt() > 0) {
            file.getBuff().release();
        }
    }

    @Override
    public byte[] read(String path, long offset, int length) throws Exception {
        lastUseTime = System.currentTimeMillis();
        BackupFile file = openedFiles.get(path);
        long fileSize = file.getLength().get();
        if (file.getLength().get() <= offset) {
            if (file.getReadInputStream() != null) {
                file.getReadInputStream().close();
            }
            return null;
        } else if (file.isRandomRead() || file.getOffset() != offset) {
            return randomRead(path, offset, length);
        } else {
            Lock lock = file.getRwLock();
            lock.lock();
            try {
                BufferedInputStream fileReadInputStream = file.getReadInputStream();
                if (fileReadInputStream == null) {
                    GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, file.getPath());
                    S3Object object = s3Client.getObject(getObjectRequest);
                    fileReadInputStream = new BufferedInputStream(object.getObjectContent());
                    file.setReadInputStream(fileReadInputStream);
                }
                // The length is clamped to the bytes left: a 4096-byte request at offset 10000 of
                // a 12000-byte object reads 2000 bytes.
                length = Math.toIntExact(Math.min(length, fileSize - offset));
                byte[] buff = new byte[length];
                // A single read may return fewer bytes than asked for. The array is trimmed, and
                // the position advances by the actual count so the next sequential call still
                // matches.
                int readLength = fileReadInputStream.read(buff);
                if (readLength == -1) {
                    fileReadInputStream.close();
                    return null;
                }
                if (readLength < length) {
                    buff = ArrayUtils.subarray(buff, 0, readLength);
                }
                file.setOffset(file.getOffset() + readLength);
                return buff;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Issues one ranged GET per call and closes any sequential stream, since that stream's
     * position no longer matches. The caller must pass an offset below the file length; read
     * guarantees this before it delegates.
     */
    public byte[] randomRead(String path, long offset, int length) throws IOException {
        lastUseTime = System.currentTimeMillis();
        BackupFile file = openedFiles.get(path);
        if (!file.isRandomRead()) {
            file.setRandomRead(true);
            logger.warn("Random access {}, performance will deteriorate", path);
        }
        long fileSize = file.getLength().get();
        Lock lock = file.getRwLock();
        lock.lock();
        try {
            if (file.getReadInputStream() != null) {
                file.getReadInputStream().close();
                file.setReadInputStream(null);
            }
            GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, file.getPath());
            length = Math.toIntExact(Math.min(length, fileSize - offset));
            // The range end is inclusive: offset 100 and length 50 request bytes 100 through 149.
            getObjectRequest.setRange(offset, offset + length - 1);
            try (S3Object object = s3Client.getObject(getObjectRequest); S3ObjectInputStream objectContent = object.getObjectContent(); BufferedInputStream bis = new BufferedInputStream(objectContent)) {
                byte[] buff = new byte[length];
                int readBytes = bis.read(buff);
                // Recording the position lets a following call at offset + readBytes be recognized
                // as contiguous. Even so, read keeps routing the file here because randomRead has
                // been set.
                file.setOffset(offset + readBytes);
                if (readBytes < length) {
                    buff = ArrayUtils.subarray(buff, 0, readBytes);
                }
                return buff;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public DelInfo delete(String path) {
        AtomicInteger threadCount = new AtomicInteger(0);
        AtomicReference<RuntimeException> failure = new AtomicReference<>();
        int fileCount = 0;
        long size = 0;
        if (!path.endsWith("/")) {
            try {
                for (String filePath : openedFiles.keySet()) {
                    if (filePath.equals(path)) {
                        try {
                            closeFile(path);
                        } catch (Exception e) {
                            logger.error("close file {} field! {}", path, e.getMessage());
                        }
                    }
                }
                ObjectMetadata objectMetadata = s3Client.getObjectMetadata(bucket, path);
                DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(bucket, path);
                s3Client.deleteObject(deleteObjectRequest);
                return new DelInfo(1, objectMetadata.getContentLength());
            } catch (AmazonS3Exception e) {
                path += "/";
            }
        }
        String finalPath = path;
        // Open files under the prefix are closed first, which finishes their pending uploads
        // before the listing is taken.
        openedFiles.keySet().stream().filter(filePath -> filePath.startsWith(finalPath)).forEach(needCloseFile -> {
                    try {
                        closeFile(needCloseFile);
                    } catch (Exception e) {
                        logger.error("close file {} field! {}", needCloseFile, e.getMessage());
                    }
                }
        );
        // Each page, at most 1000 keys as S3 returns them, becomes one bulk request. For example,
        // 1500 objects become two requests of 1000 and 500. Counts and sizes come from the
        // listing, not from the delete results.
        ObjectListing objectListing = s3Client.listObjects(bucket, path);
        fileCount += objectListing.getObjectSummaries().size();
        size += deleteObjects(objectListing, threadCount, failure);
        while (objectListing.isTruncated()) {
            objectListing = s3Client.listNextBatchOfObjects(objectListing);
            fileCount += objectListing.getObjectSummaries().size();
            size += deleteObjects(objectListing, threadCount, failure);
        }
        // Waits only for this call's deletes; threadCount is local, while threadTotal counts all
        // tasks. A failed bulk delete is rethrown here.
        while (threadCount.get() != 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (failure.get() != null) {
            throw failure.get();
        }
        logger.info("delete {} successful", path);
        return new DelInfo(fileCount, size);
    }

    /**
     * Returns the page's total size right away, without waiting for the delete. Only the last
     * failure is kept, because set overwrites any earlier one.
     */
    private long deleteObjects(ObjectListing objectListing, AtomicInteger threadCount, AtomicReference<RuntimeException> failure) {
        long size = 0L;
        List<DeleteObjectsRequest.KeyVersion> list = new ArrayList<>();
        for (S3ObjectSummary objectSummary : objectListing.getObjectSummaries()) {
            list.add(new DeleteObjectsRequest.KeyVersion(objectSummary.getKey()));
            size += objectSummary.getSize();
        }
        // An empty page, such as a prefix with no objects, submits no task, so the caller's wait
        // loop is not held up.
        if (list.isEmpty()) {
            logger.info("{} not exist, no file was deleted", objectListing.getPrefix());
            return size;
        }
        Runnable doBulkDelete = () -> {
            try {
                logger.info("deleting {} objects from {}", list.size(), bucket);
                DeleteObjectsResult deleteObjectsResult = s3Client.deleteObjects(new DeleteObjectsRequest(bucket).withKeys(list));
                logger.info("Successfully deleted {} objects", deleteObjectsResult.getDeletedObjects().size());
            } catch (RuntimeException e) {
                failure.set(e);
            } finally {
                threadTotal.decrementAndGet();
                threadCount.decrementAndGet();
            }
        };
        // Both counters rise before execute, so the caller's wait cannot see zero while this task
        // is still pending.
        threadCount.incrementAndGet();
        threadTotal.incrementAndGet();
        partUploadPool.execute(doBulkDelete);
        return size;
    }

    @Override
    public void shutdown(boolean cancelUpload) throws Exception {
        lastUseTime = System.currentTimeMillis();
        while (threadTotal.get() != 0) {
            if (System.currentTimeMillis() - lastUseTime > TimeUnit.HOURS.toMillis(2)) {
                break;
            }
            Thread.sleep(1000);
        }
        Iterator<String> iterator = openedFiles.keySet().iterator();
        while (iterator.hasNext()) {
            if (cancelUpload) {
                abortMultipartUpload(iterator.next());
            } else {
                closeFile(iterator.next());
            }
            iterator.remove();
        }
        lastUseTime = System.currentTimeMillis();
        while (threadTotal.get() != 0) {
            if (System.currentTimeMillis() - lastUseTime > TimeUnit.HOURS.toMillis(2)) {
                break;
            }
            Thread.sleep(1000);
        }
        if (s3Client != null) {
            s3Client.shutdown();
        }
    }

    /**
     * Only files whose upload id is set have parts on the server. Aborting discards those parts,
     * and files still below one part have nothing stored remotely.
     */
    private void abortMultipartUpload(String path) {
        BackupFile backupFile = openedFiles.get(path);
        if (StringUtils.isNotBlank(backupFile.getUploadId())) {
            AbortMultipartUploadRequest request = new AbortMultipartUploadRequest(bucket, backupFile.getPath(), backupFile.getUploadId());
            s3Client.abortMultipartUpload(request);
        }
    }

    @Override
    public List<ObjInfo> listFiles(String path, boolean recursion) {
        // The root maps to the empty prefix, which lists the whole bucket.
        if (path.equals("/") || path.isEmpty()) {
            path = "";
        } else if (!path.endsWith("/")) {
            // A name without a trailing slash is first probed as an object. If it exists,
            // IsFileException carries its size, so the caller can report a file. An
            // AmazonS3Exception makes the name a directory prefix instead.
            try {
                ObjectMetadata objectMetadata = s3Client.getObjectMetadata(bucket, path);
                ObjInfo objInfo = new ObjInfo();
                objInfo.setLength(objectMetadata.getContentLength());
                objInfo.setPath(path);
                objInfo.setDir(false);
                throw new IsFileException(path + " is not a directory", Collections.singletonList(objInfo));
            } catch (AmazonS3Exception e) {
                path += "/";
            }
        }
        ObjectListing objectListing = listingCache.get(path);
        if (objectListing == null) {
            ListObjectsRequest listObjectsRequest = new ListObjectsRequest().withBucketName(bucket).withPrefix(path);
            if (!recursion) {
                // With "/" as the delimiter, deeper keys are grouped into common prefixes, giving
                // one level. For prefix "a/" with keys a/x and a/b/y, the result is file a/x and
                // directory a/b/. Without the delimiter, every descendant key is listed.
                listObjectsRequest.withDelimiter("/");
            }
            objectListing = s3Client.listObjects(listObjectsRequest);
            listingCache.put(path, objectListing);
            return getObjInfos(path, recursion, objectListing);
        }
        if (objectListing.isTruncated()) {
            objectListing = s3Client.listNextBatchOfObjects(objectListing);
            listingCache.put(path, objectListing);
            return getObjInfos(path, recursion, objectListing);
        }
        listingCache.remove(path);
        return null;
    }

    /**
     * Directories are collected in a set so duplicates collapse. They are added after the files,
     * with length 0. In the non-recursive case they keep S3's prefix form without a leading slash,
     * while file keys get a "/" prepended.
     */
    private List<ObjInfo> getObjInfos(String path, boolean recursion, ObjectListing objectListing) {
        HashSet<String> pathSet = new HashSet<>();
        List<ObjInfo> objInfos = new ArrayList<>();
        if (!recursion) {
            List<String> dirs = objectListing.getCommonPrefixes();
            pathSet.addAll(dirs);
            List<S3ObjectSummary> files = objectListing.getObjectSummaries();
            files.forEach(file -> objInfos.add(new ObjInfo(file.getSize(), "/" + file.getKey(), false)));
        } else {
            List<S3ObjectSummary> objectSummaries = objectListing.getObjectSummaries();
            pathSet.addAll(parsePath(objInfos, objectSummaries, path));
        }
        pathSet.forEach(dir -> objInfos.add(new ObjInfo(0, dir, true)));
        return objInfos;
    }

    /**
     * Derives every intermediate directory from recursive keys. Trace with pathFinal "a/" and key
     * "a/b/c/f": the key becomes "/a/b/c/f", and the text after the first "a/" is "b/c/f". The
     * segments then add "a/b/" and "a/b/c/". With a blank pathFinal, the parent is "/", so "x/y"
     * yields directory "/x/".
     */
    private Set<String> parsePath(List<ObjInfo> objInfos, List<S3ObjectSummary> objectSummaries, String pathFinal) {
        if (objectSummaries != null && !objectSummaries.isEmpty()) {
            HashSet<String> dirSet = new HashSet<>();
            objectSummaries.forEach(objectSummary -> {
                String parentPath = StringUtils.isBlank(pathFinal) ? "/" : pathFinal;
                String key = "/" + objectSummary.getKey();
                objInfos.add(new ObjInfo(objectSummary.getSize(), key, false));
                String relativePath = key.substring(key.indexOf(parentPath) + parentPath.length());
                // A key directly under the parent adds no directory.
                if (!relativePath.contains("/")) {
                    return;
                }
                StringBuilder tmp = new StringBuilder(parentPath);
                String[] split = relativePath.split("/");
                for (int i = 0; i < split.length - 1; i++) {
                    tmp.append(split[i]).append("/");
                    dirSet.add(tmp.toString());
                }
            });
            return dirSet;
        }
        return new HashSet<>(0);
    }

    @Override
    public List<String> listBucket() {
        lastUseTime = System.currentTimeMillis();
        AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
        ClientConfiguration clientConfig = new ClientConfiguration()
                .withSocketBufferSizeHints(65536, 65536)
                .withSocketTimeout(0);
        s3Client = new AmazonS3Client(credentials, clientConfig);
        s3Client.setEndpoint(url);
        try {
            s3Client.getS3AccountOwner();
        } catch (Exception e) {
            open = false;
            throw e;
        }
        open = true;
        List<Bucket> list = s3Client.listBuckets();
        List<String> buckets = new ArrayList<>(list.size());
        list.forEach(bucket -> buckets.add(bucket.getName()));
        s3Client.shutdown();
        return buckets;
    }

    @Override
    public void copyFile(String srcPath, String destPath, Map<String, String> attrs, String contentType) {
        // An object named srcPath is copied alone; otherwise srcPath is a key prefix and every
        // object starting with it is copied.
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest().withBucketName(bucket).withPrefix(srcPath);
        ObjectListing objectListing = s3Client.listObjects(listObjectsRequest);
        List<S3ObjectSummary> objectSummaries = objectListing.getObjectSummaries();
        List<String> allObjectKey = new ArrayList<>(objectSummaries.size());
        objectSummaries.forEach(objectSummary -> allObjectKey.add(objectSummary.getKey()));
        while (objectListing.isTruncated()) {
            objectListing = s3Client.listNextBatchOfObjects(objectListing);
            objectSummaries = objectListing.getObjectSummaries();
            objectSummaries.forEach(objectSummary -> allObjectKey.add(objectSummary.getKey()));
        }
        // If srcPath names an existing object exactly, the list is narrowed to that single key, so
        // sibling keys that merely share its prefix are not copied.
        if (!srcPath.endsWith("/") && allObjectKey.contains(srcPath)) {
            allObjectKey.retainAll(Collections.singletonList(srcPath));
        }
        allObjectKey.forEach(srcKey -> {
            // S3 returns keys without a leading slash. When srcPath has one, the key gets one too,
            // so replaceOnce below can match it.
            if (srcPath.startsWith("/") && !srcKey.startsWith("/")) {
                srcKey = "/" + srcKey;
            }
            // The leading srcPath of the key is replaced. For example, "data/f1" becomes "bak/f1"
            // for srcPath "data/" and destPath "bak/".
            String destKey = StringUtils.replaceOnce(srcKey, srcPath, destPath);
            ObjectMetadata objectMetadata = s3Client.getObjectMetadata(bucket, srcKey);
            long length = objectMetadata.getInstanceLength();
            // Attributes from the source are kept, and entries in attrs override those with the
            // same name.
            Map<String, String> userMetadata = objectMetadata.getUserMetadata();
            if (attrs != null) {
                userMetadata.putAll(attrs);
            }
            ObjectMetadata newMetaData = new ObjectMetadata();
            newMetaData.setUserMetadata(userMetadata);
            // The content type is replaced only when one is given, it differs from the source's,
            // and it is not the generic octet-stream type. In every other case the source's type
            // is kept. setAttr's default of octet-stream therefore keeps the existing type.
            if (StringUtils.isNotBlank(contentType)
                    && !StringUtils.equalsIgnoreCase(contentType, objectMetadata.getContentType())
                    && !StringUtils.equalsIgnoreCase(contentType, "application/octet-stream")) {
                newMetaData.setContentType(contentType);
            } else {
                newMetaData.setContentType(objectMetadata.getContentType());
            }

            // Objects larger than one part are copied server side in byte ranges, synchronously in
            // this thread. Example: 8 MiB parts and a 20 MiB object give parts 1 to 3 covering
            // 0–8388607, 8388608–16777215 and 16777216–20971519.
            long bytePartSize = (long) partSize << 20;
            if (length > bytePartSize) {
                InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(bucket, destKey);
                initRequest.setObjectMetadata(newMetaData);
                InitiateMultipartUploadResult initResult = s3Client.initiateMultipartUpload(initRequest);
                String uploadId = initResult.getUploadId();
                List<PartETag> eTags = new ArrayList<>();

                long offset = 0;
                int partNum = 1;
                while (offset < length) {
                    long lastByte = Math.min(offset + bytePartSize - 1, length - 1);
                    CopyPartRequest copyPartRequest = new CopyPartRequest()
                            .withSourceBucketName(bucket)
                            .withSourceKey(srcKey)
                            .withDestinationBucketName(bucket)
                            .withDestinationKey(destKey)
                            .withUploadId(uploadId)
                            .withFirstByte(offset)
                            .withLastByte(lastByte)
                            .withPartNumber(partNum);
                    eTags.add(s3Client.copyPart(copyPartRequest).getPartETag());
                    offset += bytePartSize;
                    partNum += 1;
                }
                CompleteMultipartUploadRequest completeMultipartUploadRequest =
                        new CompleteMultipartUploadRequest(bucket, destKey, uploadId, eTags);
                s3Client.completeMultipartUpload(completeMultipartUploadRequest);
            } else {
                CopyObjectRequest copyObjectRequest = new CopyObjectRequest(bucket, srcKey, bucket, destKey);
                // Setting new metadata makes the copy replace the metadata rather than keep the
                // source's. This is what lets setAttr copy an object onto itself.
                s3Client.copyObject(copyObjectRequest.withNewObjectMetadata(newMetaData));
            }
        });
    }

    @Override
    public void copyFile(String srcPath, String destPath) {
        copyFile(srcPath, destPath, null, null);
    }

    @Override
    public void renameFile(String oldName, String newName) {
        copyFile(oldName, newName);
        delete(oldName);
    }

    @Override
    public void setAttr(String path, Map<String, String> attrs, String contentType) {
        if (StringUtils.isBlank(contentType)) {
            contentType = "application/octet-stream";
        }
        BackupFile backupFile = openedFiles.get(path);
        boolean objectExist = s3Client.doesObjectExist(bucket, path);
        if (objectExist) {
            copyFile(path, path, attrs, contentType);
        } else {
            backupFile.setAttrs(attrs);
            backupFile.setContentType(contentType);
        }
    }

    @Override
    public ObjectAttr getAttr(String path) {
        try {
            ObjectMetadata objectMetadata = s3Client.getObjectMetadata(bucket, path);
            ObjectAttr attr = new ObjectAttr();
            attr.setSize(objectMetadata.getContentLength());
            attr.setCreateTime(objectMetadata.getLastModified().getTime());
            attr.setModifyTime(objectMetadata.getLastModified().getTime());
            attr.setUserMetadata(objectMetadata.getUserMetadata());
            attr.setChecksum(objectMetadata.getETag());
            attr.setContentType(objectMetadata.getContentType());
            return attr;
        } catch (AmazonS3Exception e) {
            if (e.getStatusCode() == 404) {
                return null;
            }
            throw e;
        }
    }

    @Override
    public boolean dirExists(String path) {
        if (!path.endsWith("/")) {
            path += "/";
        }
        lastUseTime = System.currentTimeMillis();
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest();
        listObjectsRequest.setBucketName(bucket);
        listObjectsRequest.setPrefix(path);
        listObjectsRequest.setDelimiter("/");
        listObjectsRequest.setMaxKeys(10);
        ObjectListing objectListing = s3Client.listObjects(listObjectsRequest);
        return (objectListing.getCommonPrefixes() != null && !objectListing.getCommonPrefixes().isEmpty())
                || (objectListing.getObjectSummaries() != null && !objectListing.getObjectSummaries().isEmpty());
    }
}
