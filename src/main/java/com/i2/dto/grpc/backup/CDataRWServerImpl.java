/*
 * Serves a gRPC file-storage API for backups by keeping BackupSession objects in one static map
 * keyed by session ID. All handler calls and a background cleaner thread share this map. A client
 * calls init to build a session and receive its ID, then openSession to connect it. It then uses
 * openFile, writeFile or readFile and closeFile, plus the list, copy, rename, attribute and
 * existence calls, and finally closeSession, which shuts the session down and removes it from the
 * map. Per-session handlers look the session up first and report problems as result codes in the
 * response rather than as gRPC errors. Each handler strips one leading slash from client paths
 * before passing them to the session. A daemon thread evicts sessions left unused for more than
 * two hours.
 */
package com.i2.dto.grpc.backup;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.google.protobuf.ByteString;
import com.i2.dto.grpc.CDataRWGrpc;
import com.i2.dto.grpc.backup.session.BackupSession;
import com.i2.dto.grpc.backup.session.SessionBuilder;
import com.i2.dto.grpc.mode.DelInfo;
import com.i2.dto.grpc.mode.ObjInfo;
import com.i2.dto.grpc.mode.ObjectAttr;
import com.i2.dto.grpc.protobuf.BksetInfoRequest;
import com.i2.dto.grpc.protobuf.CodeResponse;
import com.i2.dto.grpc.protobuf.CopyFileRequest;
import com.i2.dto.grpc.protobuf.DeleteResponse;
import com.i2.dto.grpc.protobuf.DirExistRequest;
import com.i2.dto.grpc.protobuf.DirExistResponse;
import com.i2.dto.grpc.protobuf.FileAttrRequest;
import com.i2.dto.grpc.protobuf.FileAttrResponse;
import com.i2.dto.grpc.protobuf.FileExistRequest;
import com.i2.dto.grpc.protobuf.FileExistResponse;
import com.i2.dto.grpc.protobuf.FileRequest;
import com.i2.dto.grpc.protobuf.InitRequest;
import com.i2.dto.grpc.protobuf.InitResponse;
import com.i2.dto.grpc.protobuf.ListBucketRequest;
import com.i2.dto.grpc.protobuf.ListBucketResponse;
import com.i2.dto.grpc.protobuf.ListFilesRequest;
import com.i2.dto.grpc.protobuf.ListFilesResponse;
import com.i2.dto.grpc.protobuf.OpenRequest;
import com.i2.dto.grpc.protobuf.OpenSessionRequest;
import com.i2.dto.grpc.protobuf.ReadRequest;
import com.i2.dto.grpc.protobuf.ReadResponse;
import com.i2.dto.grpc.protobuf.RenameFileRequest;
import com.i2.dto.grpc.protobuf.WriteRequest;
import com.i2.dto.grpc.util.IsFileException;
import com.i2.dto.grpc.util.ResCode;

import io.grpc.stub.StreamObserver;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//remote api implements service
public class CDataRWServerImpl extends CDataRWGrpc.CDataRWImplBase {

    private static final Logger logger = LogManager.getLogger(CDataRWServerImpl.class);
    /**
     * Static, so every instance of this service and the cleaner thread see the same sessions.
     * ConcurrentHashMap lets the cleaner iterate and remove entries while gRPC threads call put,
     * get and remove, without ConcurrentModificationException.
     */
    private static final Map<Long, BackupSession> SESSION_MAP = new ConcurrentHashMap<>();
    /**
     * Leading separator stripped from client paths, so "/dir/a" and "dir/a" name the same key in a
     * session's opened files and in the store.
     */
    private static final String SLASH = "/";
    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000, which still fits in int
     * arithmetic before widening to long.
     */
    private static final long SESSION_TIMEOUT = 2 * 60 * 60 * 1000;
    /**
     * One fifth of the max heap is held back from any single buffer. With a 1024 MiB heap that is
     * 214,748,364 bytes reserved, so a part (partSize MB) and a read length may be at most
     * 858,993,460 bytes.
     */
    private static final long SAVED_MEMORY = Runtime.getRuntime().maxMemory() / 5L;

    static {
        //Cleaning timeout session thread
        Runnable sessionTimeoutChecker = () -> {
            // The loop never exits, so the thread runs as long as the JVM does. The daemon flag
            // set below lets the JVM shut down without waiting for it.
            while (true) {
                // Uses an explicit iterator so that iterator.remove can drop entries during the
                // scan.
                Iterator<Map.Entry<Long, BackupSession>> iterator = SESSION_MAP.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, BackupSession> next = iterator.next();
                    BackupSession session = next.getValue();
                    // Compares the session's last-use time with now. A session last used at time T
                    // is evicted at the first scan after T + 7,200,000 ms, which is up to one
                    // sleep interval (one minute) later.
                    if (System.currentTimeMillis() - session.getLastUseTime() > SESSION_TIMEOUT) {
                        // A session that is not open is removed without calling shutdown.
                        if (!session.isOpen()) {
                            iterator.remove();
                        } else {
                            // An open session is shut down with shutdown(true) before removal. If
                            // shutdown throws, the entry is kept and retried on the next scan,
                            // because it is still past the timeout.
                            try {
                                session.shutdown(true);
                                iterator.remove();
                            } catch (Exception e) {
                                logger.error(e.getMessage(), e);
                            }
                        }
                        // Logged for every timed-out session, including one whose shutdown failed
                        // and which stays in the map.
                        logger.warn("session {} is timeout", session.getSessionId());
                    }
                }
                // Scans once a minute. An interrupt is only logged, and the loop continues with
                // the next scan.
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        };
        // Created and started once, when the class is initialized, not once per service instance.
        Thread checker = new Thread(sessionTimeoutChecker);
        checker.setDaemon(true);
        checker.setName("backup-session-timeout-checker");
        checker.start();
    }

    @Override
    public void init(InitRequest request, StreamObserver<InitResponse> responseObserver) {
        try {
            int partSize = request.getPartSize();
            // partSize is in MiB; shifting left by 20 converts it to bytes. The cast to long comes
            // first, because an int shift overflows: 4096 << 20 as an int is 0. The limit is four
            // fifths of the max heap. With a 1024 MiB heap that limit is 858,993,460, so partSize
            // 800 (838,860,800 bytes) passes and 820 (859,832,320 bytes) is rejected.
            if (((long) partSize << 20) > Runtime.getRuntime().maxMemory() - SAVED_MEMORY) {
                responseObserver.onNext(InitResponse.newBuilder().setCode(ResCode.ERR_ILLEGAL_ARGUMENT.getCode())
                        .setMessage("The part size is too large, please increase the program memory!").build());
                // Returning inside the try still runs the finally block, so the stream is
                // completed here too.
                return;
            }
            // The builder returns null for a type it does not support, which the null check below
            // turns into ERR_UNSUPPORTED_TYPE.
            BackupSession session = SessionBuilder.newBuilder()
                    .setAccessKey(request.getAccessKey())
                    .setSecretKey(request.getSecretKey())
                    .setUrl(request.getUrl())
                    .setPartSize(partSize)
                    .setBucket(request.getBucket())
                    .setType(request.getType())
                    .setT(request.getT())
                    .setId(request.getId())
                    .build();
            if (session != null) {
                // The session is stored before the reply is sent, so the ID the client receives
                // can be resolved on its next call. An existing entry with the same ID would be
                // replaced.
                SESSION_MAP.put(session.getSessionId(), session);
                responseObserver.onNext(InitResponse.newBuilder().setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").setSessionId(session.getSessionId()).build());
            } else {
                responseObserver.onNext(InitResponse.newBuilder().setCode(ResCode.ERR_UNSUPPORTED_TYPE.getCode()).setMessage("UNSUPPORTED").build());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            responseObserver.onNext(InitResponse.newBuilder().setCode(ResCode.ERR_ILLEGAL_ARGUMENT.getCode()).setMessage("ILLEGAL ARGUMENT").build());
        } finally {
            // Every path through init, including the early return, completes the stream exactly
            // once here.
            responseObserver.onCompleted();
        }
    }

    @Override
    public void openSession(OpenSessionRequest request, StreamObserver<CodeResponse> responseObserver) {
        long sessionId = request.getSessionId();
        // getBackupSession has already replied and completed the stream when it returns null, so
        // this handler must not send anything else. It checks only that the session exists,
        // because openSession is what makes it open.
        BackupSession session = getBackupSession(sessionId, responseObserver);
        if (session == null) {
            return;
        }
        // Opening an already-open session is refused without touching it. This branch completes
        // the stream itself, since it is outside the try.
        if (session.isOpen()) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_SESSION_ALREADY_OPEN.getCode()).setMessage("SESSION ALREADY OPENED").build());
            responseObserver.onCompleted();
            logger.info("session {} already opened", sessionId);
            return;
        }
        try {
            session.open();
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").build());
            logger.info("open session {}", sessionId);
        } catch (Exception e) {
            logger.error("open session {} fail:{}", sessionId, e.getMessage());
            logger.error(e.getMessage(), e);
            ResCode resCode = ResCode.ERR_UNKNOWN_ERROR;
            // Only an S3 error with HTTP status 403 maps to ERR_AUTHENTICATION_FAILED. Every other
            // failure is reported as ERR_UNKNOWN_ERROR, with the exception message passed through.
            if (e instanceof AmazonS3Exception) {
                AmazonS3Exception e1 = (AmazonS3Exception) e;
                if (e1.getStatusCode() == 403) {
                    resCode = ResCode.ERR_AUTHENTICATION_FAILED;
                }
            }
            responseObserver.onNext(CodeResponse.newBuilder().setCode(resCode.getCode()).setMessage(e.getMessage()).build());
            // A session that failed to open is shut down and removed from the map, so its ID
            // becomes invalid and the client must call init again. A shutdown error is only
            // logged, and removal still happens.
            try {
                session.shutdown(true);
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
            SESSION_MAP.remove(sessionId);
        } finally {
            responseObserver.onCompleted();
        }
    }

    @Override
    public void openFile(OpenRequest request, StreamObserver<CodeResponse> responseObserver) {
        long sessionId = request.getSessionId();
        BackupSession session = SESSION_MAP.get(sessionId);
        // Returns 0 when the session exists and is open, otherwise an error code that is sent
        // unchanged as the response code.
        int checkSession = sessionExistsAndOpen(session);
        if (checkSession != 0) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(checkSession).setMessage("SESSION NOT FIND OR NOT OPEN").build());
            responseObserver.onCompleted();
            logger.error("session {} not find or not open", sessionId);
            return;
        }
        String path = request.getPath().toStringUtf8();
        // Removes at most one leading slash: "/dir/a" becomes "dir/a", and "//a" becomes "/a".
        path = path.startsWith(SLASH) ? path.substring(1) : path;
        // The same path cannot be opened twice within one session. A second open is refused before
        // the session is called.
        if (session.getOpenedFiles().containsKey(path)) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_FILE_ALREADY_OPENED.getCode()).setMessage(path + " IS ALREADY_OPENED").build());
            responseObserver.onCompleted();
            logger.info("{} is already opened", path);
            return;
        }
        try {
            // The client's flag is passed straight to the session. A FileNotFoundException maps to
            // ERR_FILE_NOT_EXISTS, and any other failure to ERR_UNKNOWN_ERROR.
            session.openFile(path, request.getFlag());
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").build());
            logger.info("open file {}", path);
        } catch (FileNotFoundException e) {
            logger.error("open file {} fail:{}", path, "File not find");
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_FILE_NOT_EXISTS.getCode()).setMessage(e.getMessage()).build());
        } catch (Exception e) {
            logger.error("open file {} fail:{}", path, e.getMessage());
            logger.error(e.getMessage(), e);
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).setMessage(e.getMessage()).build());
        } finally {
            responseObserver.onCompleted();
        }
    }

    /**
     * Writes a block of data to a file opened in the session
     *
     * @param request          session ID, file path, data and data length
     * @param responseObserver receives the result code of the write
     */
    @Override
    public void writeFile(WriteRequest request, StreamObserver<CodeResponse> responseObserver) {
        long sessionId = request.getSessionId();
        BackupSession session = SESSION_MAP.get(sessionId);
        int checkSession = sessionExistsAndOpen(session);
        if (checkSession != 0) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(checkSession).setMessage("SESSION NOT FIND OR NOT OPEN").build());
            responseObserver.onCompleted();
            logger.error("session {} not find or not open", sessionId);
            return;
        }
        String path = request.getPath().toStringUtf8();
        path = path.startsWith(SLASH) ? path.substring(1) : path;
        // Writes are allowed only to paths opened earlier with openFile in this session.
        if (!session.getOpenedFiles().containsKey(path)) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_FILE_NOT_OPENED.getCode()).setMessage(path + " IS NOT OPEN").build());
            responseObserver.onCompleted();
            logger.error("{} is not open", path);
            return;
        }
        ByteString dataString = request.getData();
        // Wraps the request bytes as a read-only ByteBuffer for session.write.
        ByteBuffer data = dataString.asReadOnlyByteBuffer();
        try {
            // The request's length is passed alongside the buffer. This method does not compare it
            // with the buffer's size.
            session.write(path, data, request.getLength());
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").build());
            // The guard skips building the debug call when debug logging is off.
            if (logger.isDebugEnabled()) {
                logger.debug("write to {}, data length:{}", path, request.getLength());
            }
        } catch (Exception e) {
            logger.error("write to {} fail:{}", path, e.getMessage());
            logger.error(e.getMessage(), e);
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).setMessage(e.getMessage()).build());
        } finally {
            responseObserver.onCompleted();
        }
    }

    @Override
    public void readFile(ReadRequest request, StreamObserver<ReadResponse> responseObserver) {
        long sessionId = request.getSessionId();
        BackupSession session = SESSION_MAP.get(sessionId);
        int checkSession = sessionExistsAndOpen(session);
        if (checkSession != 0) {
            responseObserver.onNext(ReadResponse.newBuilder().setCode(checkSession).setMessage("SESSION NOT FIND OR NOT OPEN").build());
            responseObserver.onCompleted();
            logger.error("session {} not find or not open", sessionId);
            return;
        }
        String path = request.getPath().toStringUtf8();
        path = path.startsWith(SLASH) ? path.substring(1) : path;
        // Reads are allowed only on paths opened in this session.
        if (!session.getOpenedFiles().containsKey(path)) {
            responseObserver.onNext(ReadResponse.newBuilder().setCode(ResCode.ERR_FILE_NOT_OPENED.getCode()).setMessage(path + " IS NOT OPEN").build());
            responseObserver.onCompleted();
            logger.error("{} is not open", path);
            return;
        }
        // A path can be open yet marked as not existing. Such a read is refused before its offset
        // and length are checked.
        if (!session.getOpenedFiles().get(path).isExists()) {
            responseObserver.onNext(ReadResponse.newBuilder().setCode(ResCode.ERR_FILE_NOT_EXISTS.getCode()).setMessage(path + " NOT EXISTS").build());
            responseObserver.onCompleted();
            logger.warn("{} not exists", path);
            return;
        }
        int length = request.getLength();
        long offset = request.getOffset();
        // Rejects a negative length or offset, and any length above four fifths of the max heap.
        // With a 1024 MiB heap the limit is 858,993,460 bytes, so a request for 900,000,000 bytes
        // is refused.
        if (length < 0 || offset < 0 || length > Runtime.getRuntime().maxMemory() - SAVED_MEMORY) {
            responseObserver.onNext(ReadResponse.newBuilder().setCode(ResCode.ERR_ILLEGAL_ARGUMENT.getCode()).setMessage("ILLEGAL ARGUMENT").build());
            responseObserver.onCompleted();
            logger.error("illegal read of {}, offset:{}, length:{}", path, offset, length);
            return;
        }
        try {
            // A null result is treated as zero bytes and still reported as SUCCESS.
            byte[] read = session.read(path, offset, length);
            if (read != null) {
                // The response reports the number of bytes actually returned, which can differ
                // from the requested length. The request offset is echoed back unchanged.
                length = read.length;
            } else {
                length = 0;
                read = new byte[0];
            }
            responseObserver.onNext(ReadResponse.newBuilder().setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").setLength(length).setOffset(offset).setData(ByteString.copyFrom(read)).build());
            if (logger.isDebugEnabled()) {
                // length >> 10 converts to whole KiB for the log. For example, 1,048,576 bytes
                // logs as 1024, and anything under 1024 bytes logs as 0.
                logger.debug("block of {} KB was read from {}, offset:{}", length >> 10, path, offset);
            }
        } catch (Exception e) {
            logger.error("read {} fail:{}", path, e.getMessage());
            logger.error(e.getMessage(), e);
            responseObserver.onNext(ReadResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).setMessage(e.getMessage()).build());
        } finally {
            responseObserver.onCompleted();
        }
    }

    @Override
    public void deleteFileOrDir(FileRequest request, StreamObserver<DeleteResponse> responseObserver) {
        long sessionId = request.getSessionId();
        BackupSession session = SESSION_MAP.get(sessionId);
        int checkSession = sessionExistsAndOpen(session);
        if (checkSession != 0) {
            // Delete responses wrap the code and message in a nested CodeResponse (codersp)
            // alongside the count and size fields.
            responseObserver.onNext(DeleteResponse.newBuilder().setCodersp(CodeResponse.newBuilder().setCode(checkSession).setMessage("SESSION NOT FIND OR NOT OPEN").build()).build());
            responseObserver.onCompleted();
            logger.error("session {} not find or not open", sessionId);
            return;
        }
        try {
            String path = request.getPath().toStringUtf8();
            // A blank path (empty or whitespace only) is refused before the slash is stripped. The
            // return inside the try still reaches the finally block, which completes the stream.
            if (StringUtils.isBlank(path)) {
                logger.error("parameter 'path' is blank");
                responseObserver.onNext(DeleteResponse.newBuilder().setCodersp(CodeResponse.newBuilder().setCode(ResCode.ERR_ILLEGAL_ARGUMENT.getCode()).setMessage("parameter 'path' is blank").build()).setFileCount(0).setSize(0).build());
                return;
            }
            logger.info("delete {}", path);
            path = path.startsWith(SLASH) ? path.substring(1) : path;
            // Unlike read and write, delete does not require the path to be opened first. The
            // returned DelInfo supplies the file count and total size sent back to the client.
            DelInfo delInfo = session.delete(path);
            responseObserver.onNext(DeleteResponse.newBuilder().setCodersp(CodeResponse.newBuilder().setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").build()).setFileCount(delInfo.getFileCount()).setSize(delInfo.getSize()).build());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The error response leaves fileCount and size unset.
            responseObserver.onNext(DeleteResponse.newBuilder().setCodersp(CodeResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).setMessage(e.getMessage()).build()).build());
        } finally {
            responseObserver.onCompleted();
        }
    }

    @Override
    public void closeFile(FileRequest request, StreamObserver<CodeResponse> responseObserver) {
        long sessionId = request.getSessionId();
        BackupSession session = SESSION_MAP.get(sessionId);
        int checkSession = sessionExistsAndOpen(session);
        if (checkSession != 0) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(checkSession).setMessage("SESSION NOT FIND OR NOT OPEN").build());
            responseObserver.onCompleted();
            logger.error("session {} not find or not open", sessionId);
            return;
        }
        String path = request.getPath().toStringUtf8();
        path = path.startsWith(SLASH) ? path.substring(1) : path;
        // Closing a path not opened in this session is refused with ERR_FILE_NOT_OPENED and logged
        // only at info level.
        if (!session.getOpenedFiles().containsKey(path)) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_FILE_NOT_OPENED.getCode()).setMessage(path + " IS NOT OPEN").build());
            responseObserver.onCompleted();
            logger.info("{} is not open", path);
            return;
        }
        try {
            session.closeFile(path);
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").build());
            logger.info("closed {}", path);
        } catch (Exception e) {
            logger.error("close {} fail:{}", path, e.getMessage());
            logger.error(e.getMessage(), e);
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).setMessage(e.getMessage()).build());
        } finally {
            responseObserver.onCompleted();
        }
    }

    @Override
    public void listFiles(ListFilesRequest request, StreamObserver<ListFilesResponse> responseObserver) {
        long sessionId = request.getSessionId();
        BackupSession session = SESSION_MAP.get(sessionId);
        int checkSession = sessionExistsAndOpen(session);
        if (checkSession != 0) {
            responseObserver.onNext(ListFilesResponse.newBuilder().setCode(checkSession).setMessage("SESSION NOT FIND OR NOT OPEN").build());
            responseObserver.onCompleted();
            logger.error("session {} not find or not open", sessionId);
            return;
        }
        String path = request.getPath().toStringUtf8();
        path = path.startsWith(SLASH) ? path.substring(1) : path;
        boolean recursion = request.getRecursion();
        try {
            //Paging reading files
            List<ObjInfo> objInfos = null;
            // A single request can stream several responses. The loop calls session.listFiles with
            // the same path and flag repeatedly, sending each non-null result as its own page, and
            // stops when it returns null.
            while ((objInfos = session.listFiles(path, recursion)) != null) {
                // Sorts each page with directories first, because reversing the natural Boolean
                // order puts true before false, then by path. For example, [b.txt (file), c (dir),
                // a (dir)] becomes a, c, b.txt. The order holds only within a page, not across
                // pages.
                List<com.i2.dto.grpc.protobuf.Path> resPath = objInfos.stream().sorted(Comparator.comparing(ObjInfo::isDir).reversed().thenComparing(ObjInfo::getPath))
                        .map(objInfo -> com.i2.dto.grpc.protobuf.Path.newBuilder()
                                .setPath(ByteString.copyFromUtf8(objInfo.getPath()))
                                .setIsDir(objInfo.isDir())
                                .setSize(objInfo.getLength())
                                .build()).collect(Collectors.toList());
                ListFilesResponse.Builder builder = ListFilesResponse.newBuilder();
                // An empty page is still sent as SUCCESS; the empty case is only logged.
                if (resPath.isEmpty()) {
                    logger.info("{} is empty or not exists", path);
                }
                builder.addAllPaths(resPath).setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS");
                ListFilesResponse response = builder.build();
                responseObserver.onNext(response);
            }
        } catch (IsFileException e) {
            //If the read resource is a file
            logger.warn(e.getMessage());
            // When the path is a file, the exception carries the matching objects. They are sent
            // unsorted with ERR_NOT_DIRECTORY. Pages already sent before the exception stay sent.
            List<ObjInfo> objInfos = e.getObjInfos();
            ListFilesResponse.Builder builder = ListFilesResponse.newBuilder();
            objInfos.forEach(objInfo -> builder.addPaths(com.i2.dto.grpc.protobuf.Path.newBuilder().setPath(ByteString.copyFromUtf8(objInfo.getPath()))
                    .setIsDir(objInfo.isDir())
                    .setSize(objInfo.getLength()).build()));
            ListFilesResponse response = builder.setCode(ResCode.ERR_NOT_DIRECTORY.getCode()).setMessage(e.getMessage()).build();
            responseObserver.onNext(response);
        } catch (Exception e) {
            logger.error("list {} fail:{}", path, e.getMessage());
            logger.error(e.getMessage(), e);
            responseObserver.onNext(ListFilesResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).setMessage(e.getMessage()).build());
        } finally {
            responseObserver.onCompleted();
        }
    }

    @Override
    public void closeSession(BksetInfoRequest request, StreamObserver<CodeResponse> responseObserver) {
        long sessionId = request.getSessionId();
        // Closing needs the session to exist but not to be open, so an initialized but
        // never-opened session can also be closed.
        BackupSession session = getBackupSession(sessionId, responseObserver);
        if (session == null) {
            return;
        }
        try {
            // Uses shutdown(false), whereas the timeout cleaner and a failed openSession use
            // shutdown(true).
            session.shutdown(false);
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").build());
            logger.info("close session {}", sessionId);
        } catch (Exception e) {
            logger.error("close session {} fail:{}", sessionId, e.getMessage());
            logger.error(e.getMessage(), e);
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).setMessage(e.getMessage()).build());
        } finally {
            // The session is removed from the map even when shutdown throws, so its ID cannot be
            // used again after this call.
            SESSION_MAP.remove(sessionId);
        }
        // Completion is outside the finally, after the success or error response has been sent.
        responseObserver.onCompleted();
    }

    @Override
    public void listBucket(ListBucketRequest request, StreamObserver<ListBucketResponse> responseObserver) {
        // Builds an S3 session straight from the request's credentials and URL. It is never stored
        // in the map, never opened, and has no session ID for later calls.
        BackupSession session = SessionBuilder.newBuilder()
                .setAccessKey(request.getAccessKey())
                .setSecretKey(request.getSecretKey())
                .setUrl(request.getUrl())
                .setType(SessionBuilder.TYPE_S3).build();
        try {
            List<String> buckets = session.listBucket();
            responseObserver.onNext(ListBucketResponse.newBuilder().addAllBuckets(buckets).setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").build());
        } catch (Exception e) {
            // Any listing failure becomes ERR_UNKNOWN_ERROR with the exception message and no
            // bucket names.
            responseObserver.onNext(ListBucketResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).setMessage(e.getMessage()).build());
        } finally {
            responseObserver.onCompleted();
        }
    }

    @Override
    public void copyFile(CopyFileRequest request, StreamObserver<CodeResponse> responseObserver) {
        long sessionId = request.getSessionId();
        BackupSession session = SESSION_MAP.get(sessionId);
        int checkSession = sessionExistsAndOpen(session);
        if (checkSession != 0) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(checkSession).setMessage("SESSION NOT FIND OR NOT OPEN").build());
            responseObserver.onCompleted();
            logger.error("session {} not find or not open", sessionId);
            return;
        }
        // Both source and destination have one leading slash stripped. Neither path needs to be
        // opened in the session first.
        String srcPath = request.getSrcPath().toStringUtf8();
        srcPath = srcPath.startsWith(SLASH) ? srcPath.substring(1) : srcPath;
        String destPath = request.getDestPath().toStringUtf8();
        destPath = destPath.startsWith(SLASH) ? destPath.substring(1) : destPath;
        try {
            session.copyFile(srcPath, destPath);
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").build());
        } catch (Exception e) {
            logger.error("close session {} fail:{}", sessionId, e.getMessage());
            logger.error(e.getMessage(), e);
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).setMessage(e.getMessage()).build());
        } finally {
            responseObserver.onCompleted();
        }
    }

    @Override
    public void renameFile(RenameFileRequest request, StreamObserver<CodeResponse> responseObserver) {
        long sessionId = request.getSessionId();
        BackupSession session = SESSION_MAP.get(sessionId);
        int checkSession = sessionExistsAndOpen(session);
        if (checkSession != 0) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(checkSession).setMessage("SESSION NOT FIND OR NOT OPEN").build());
            responseObserver.onCompleted();
            logger.error("session {} not find or not open", sessionId);
            return;
        }
        // Both names are normalized the same way as other paths. Neither needs to be opened in the
        // session.
        String oldName = request.getOldName().toStringUtf8();
        oldName = oldName.startsWith(SLASH) ? oldName.substring(1) : oldName;
        String newName = request.getNewName().toStringUtf8();
        newName = newName.startsWith(SLASH) ? newName.substring(1) : newName;
        try {
            session.renameFile(oldName, newName);
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").build());
        } catch (Exception e) {
            logger.error("close session {} fail:{}", sessionId, e.getMessage());
            logger.error(e.getMessage(), e);
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).setMessage(e.getMessage()).build());
        } finally {
            responseObserver.onCompleted();
        }
    }

    @Override
    public void getFileAttr(FileRequest request, StreamObserver<FileAttrResponse> responseObserver) {
        long sessionId = request.getSessionId();
        BackupSession session = SESSION_MAP.get(sessionId);
        int checkSession = sessionExistsAndOpen(session);
        if (checkSession != 0) {
            responseObserver.onNext(FileAttrResponse.newBuilder().setCode(checkSession).setMessage("SESSION NOT FIND OR NOT OPEN").build());
            responseObserver.onCompleted();
            logger.error("session {} not find or not open", sessionId);
            return;
        }
        try {
            String path = request.getPath().toStringUtf8();
            path = path.startsWith(SLASH) ? path.substring(1) : path;
            // A null attribute object means the path does not exist. This is reported as SUCCESS
            // with exists set to false, not as an error. No open-file check is made here.
            ObjectAttr attr = session.getAttr(path);
            FileAttrResponse.Builder builder = FileAttrResponse.newBuilder();
            if (attr == null) {
                builder.setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").setExists(false);
            } else {
                // For an existing path, size, times, checksum, user metadata and content type all
                // come from the ObjectAttr returned by the session.
                builder.setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").setExists(true)
                        .setSize(attr.getSize())
                        .setCreateTime(attr.getCreateTime())
                        .setModifyTime(attr.getModifyTime())
                        .setChecksum(attr.getChecksum())
                        .putAllUserMetadata(attr.getUserMetadata())
                        .setContentType(attr.getContentType());
            }
            responseObserver.onNext(builder.build());
        } catch (Exception e) {
            responseObserver.onNext(FileAttrResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).setMessage(e.getMessage()).build());
            logger.error(e.getMessage(), e);
        } finally {
            responseObserver.onCompleted();
        }
    }

    @Override
    public void setFileAttr(FileAttrRequest request, StreamObserver<CodeResponse> responseObserver) {
        long sessionId = request.getSessionId();
        BackupSession session = SESSION_MAP.get(sessionId);
        int checkSession = sessionExistsAndOpen(session);
        if (checkSession != 0) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(checkSession).setMessage("SESSION NOT FIND OR NOT OPEN").build());
            responseObserver.onCompleted();
            logger.error("session {} not find or not open", sessionId);
            return;
        }
        String path = request.getFilePath().toStringUtf8();
        path = path.startsWith(SLASH) ? path.substring(1) : path;
        // Unlike getFileAttr, setting attributes requires the path to be opened in this session
        // first.
        if (!session.getOpenedFiles().containsKey(path)) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_FILE_NOT_OPENED.getCode()).setMessage(path + " IS NOT OPEN").build());
            responseObserver.onCompleted();
            logger.info("{} is not open", path);
            return;
        }
        try {
            Map<String, String> attrs = request.getUserMetadataMap();
            // The request's user metadata map and content type are passed together in one call to
            // the session.
            session.setAttr(path, attrs, request.getContentType());
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.SUCCESS.getCode()).setMessage("SUCCESS").build());
        } catch (Exception e) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).setMessage(e.getMessage()).build());
            logger.error(e.getMessage(), e);
        } finally {
            responseObserver.onCompleted();
        }
    }

    @Override
    public void fileExists(FileExistRequest request, StreamObserver<FileExistResponse> responseObserver) {
        long sessionId = request.getSessionId();
        BackupSession session = SESSION_MAP.get(sessionId);
        int checkSession = sessionExistsAndOpen(session);
        if (checkSession != 0) {
            // Existence responses carry only a code and a flag, with no message, on every path
            // through both existence handlers.
            responseObserver.onNext(FileExistResponse.newBuilder().setCode(checkSession).build());
            responseObserver.onCompleted();
            logger.error("session {} not find or not open", sessionId);
            return;
        }
        try {
            String path = request.getFilePath().toStringUtf8();
            path = path.startsWith(SLASH) ? path.substring(1) : path;
            // A file is reported as existing exactly when getAttr returns a non-null value.
            // Opening the path is not required.
            ObjectAttr attr = session.getAttr(path);
            responseObserver.onNext(FileExistResponse.newBuilder().setIsExist(attr != null).setCode(ResCode.SUCCESS.getCode()).build());
        } catch (Exception e) {
            responseObserver.onNext(FileExistResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).build());
            logger.error(e.getMessage(), e);
        } finally {
            responseObserver.onCompleted();
        }
    }

    @Override
    public void dirExists(DirExistRequest request, StreamObserver<DirExistResponse> responseObserver) {
        long sessionId = request.getSessionId();
        BackupSession session = SESSION_MAP.get(sessionId);
        int checkSession = sessionExistsAndOpen(session);
        if (checkSession != 0) {
            responseObserver.onNext(DirExistResponse.newBuilder().setCode(checkSession).build());
            responseObserver.onCompleted();
            logger.error("session {} not find or not open", sessionId);
            return;
        }
        try {
            String path = request.getDirPath().toStringUtf8();
            // The root "/" is always reported as existing without asking the session. This check
            // comes before stripping, which would otherwise turn "/" into an empty string.
            if (SLASH.equals(path)) {
                responseObserver.onNext(DirExistResponse.newBuilder().setIsExist(true).setCode(ResCode.SUCCESS.getCode()).build());
                return;
            }
            path = path.startsWith(SLASH) ? path.substring(1) : path;
            // Any other directory path is checked by the session after its leading slash is
            // removed.
            boolean exists = session.dirExists(path);
            responseObserver.onNext(DirExistResponse.newBuilder().setIsExist(exists).setCode(ResCode.SUCCESS.getCode()).build());
        } catch (Exception e) {
            responseObserver.onNext(DirExistResponse.newBuilder().setCode(ResCode.ERR_UNKNOWN_ERROR.getCode()).build());
            logger.error(e.getMessage(), e);
        } finally {
            responseObserver.onCompleted();
        }
    }

    /**
     * Gets the specified session, replying with a not-found response when it is missing
     *
     * @param sessionId        session ID
     * @param responseObserver Parameters provided for gRPC callback
     * @return The session, or null when it is missing
     */
    private BackupSession getBackupSession(long sessionId, StreamObserver<CodeResponse> responseObserver) {
        // Unlike sessionExistsAndOpen, this helper sends and completes the response itself when
        // the session is missing. Callers must return immediately on null and must not reply
        // again. Its observer type limits it to handlers that answer with CodeResponse.
        BackupSession session = SESSION_MAP.get(sessionId);
        if (session == null) {
            responseObserver.onNext(CodeResponse.newBuilder().setCode(ResCode.ERR_SESSION_NO_FIND.getCode()).setMessage("SESSION NOT FIND!").build());
            responseObserver.onCompleted();
            logger.error("session {} not find", sessionId);
            return null;
        }
        return session;
    }

    /**
     * Checks whether the session exists and is open
     *
     * @param session session
     * @return 0 when the session is usable, otherwise the error code
     */
    private int sessionExistsAndOpen(BackupSession session) {
        // Checks existence before open state, so a missing session reports ERR_SESSION_NO_FIND.
        // This helper never replies itself; callers compare the result with 0 and send any other
        // value as their response code.
        if (session == null) {
            return ResCode.ERR_SESSION_NO_FIND.getCode();
        }
        if (!session.isOpen()) {
            return ResCode.ERR_SESSION_NOT_OPEN.getCode();
        }
        return 0;
    }


}
