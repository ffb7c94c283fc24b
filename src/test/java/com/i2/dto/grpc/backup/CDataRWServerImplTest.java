/*
 * Drives the CDataRW service end to end over gRPC, against the S3Proxy store from ServiceHarness,
 * one behaviour per test. Covered are session creation and opening, small and empty files, reads
 * at offsets, listings, deletes with counts, copy and rename, attributes, existence checks, bucket
 * listing and closing sessions with files still open. Most tests open their own session and use
 * paths no other test writes, so they do not rely on each other's objects, even though all of them
 * share one store and one server. Replies are compared by the numeric codes of ResCode.
 */
package com.i2.dto.grpc.backup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.i2.dto.grpc.protobuf.BksetInfoRequest;
import com.i2.dto.grpc.protobuf.CopyFileRequest;
import com.i2.dto.grpc.protobuf.DeleteResponse;
import com.i2.dto.grpc.protobuf.DirExistRequest;
import com.i2.dto.grpc.protobuf.FileAttrRequest;
import com.i2.dto.grpc.protobuf.FileAttrResponse;
import com.i2.dto.grpc.protobuf.FileExistRequest;
import com.i2.dto.grpc.protobuf.FileRequest;
import com.i2.dto.grpc.protobuf.ListBucketRequest;
import com.i2.dto.grpc.protobuf.ListBucketResponse;
import com.i2.dto.grpc.protobuf.ListFilesRequest;
import com.i2.dto.grpc.protobuf.ListFilesResponse;
import com.i2.dto.grpc.protobuf.OpenSessionRequest;
import com.i2.dto.grpc.protobuf.ReadResponse;
import com.i2.dto.grpc.protobuf.RenameFileRequest;
import com.i2.dto.grpc.util.ResCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CDataRWServerImplTest extends ServiceHarness {

    private static int code(ResCode resCode) {
        return resCode.getCode();
    }

    private static FileAttrResponse getFileAttr(long sessionId, String path) {
        return stub.getFileAttr(FileRequest.newBuilder().setSessionId(sessionId).setPath(bytes(path)).build());
    }

    /**
     * deleteFileOrDir takes a single path for both files and directories; its reply holds the code
     * inside getCodersp.
     */
    private static DeleteResponse delete(long sessionId, String path) {
        return stub.deleteFileOrDir(FileRequest.newBuilder().setSessionId(sessionId).setPath(bytes(path)).build());
    }

    /**
     * listFiles streams its replies. The blocking stub returns an iterator, which is drained here
     * so that later asserts see every reply message.
     */
    private static List<ListFilesResponse> listFiles(long sessionId, String path, boolean recursion) {
        List<ListFilesResponse> responses = new ArrayList<>();
        stub.listFiles(ListFilesRequest.newBuilder().setSessionId(sessionId).setPath(bytes(path)).setRecursion(recursion).build())
                .forEachRemaining(responses::add);
        return responses;
    }

    /**
     * Joins the paths of all replies in order, so a listing split over several messages compares
     * as one list.
     */
    private static List<String> paths(List<ListFilesResponse> responses) {
        List<String> paths = new ArrayList<>();
        responses.forEach(response -> response.getPathsList().forEach(path -> paths.add(path.getPath().toStringUtf8())));
        return paths;
    }

    /**
     * If shutdown hangs, the blocking stub throws DEADLINE_EXCEEDED after 20 seconds and fails the
     * test instead of blocking it.
     */
    private static int closeSession(long sessionId) {
        // shutdown waits for the session's background tasks: a leaked count would hold it for hours
        return stub.withDeadlineAfter(20, TimeUnit.SECONDS)
                .closeSession(BksetInfoRequest.newBuilder().setSessionId(sessionId).build()).getCode();
    }

    /**
     * putAllUserMetadata sends the whole map. An empty contentType is sent unchanged; the last
     * attribute test sends one when only the metadata matters.
     */
    private static int setFileAttr(long sessionId, String path, Map<String, String> metadata, String contentType) {
        return stub.setFileAttr(FileAttrRequest.newBuilder().setSessionId(sessionId).setFilePath(bytes(path))
                .putAllUserMetadata(metadata).setContentType(contentType).build()).getCode();
    }

    @Test
    void initGivesDistinctSessionsAndRefusesBadTypeOrPartSize() {
        // Two inits with the same settings must still give different ids.
        assertNotEquals(init(1, 5).getSessionId(), init(1, 5).getSessionId());
        // Type 2 is not the S3 type, so no session is built and the reply is ERR_UNSUPPORTED_TYPE.
        assertEquals(code(ResCode.ERR_UNSUPPORTED_TYPE), init(2, 5).getCode());
        // the part size is in MB: a part as large as the whole heap cannot be buffered
        int heapMb = (int) (Runtime.getRuntime().maxMemory() >> 20);
        // maxMemory is in bytes and >> 20 turns it into MB: a heap of 4294967296 bytes gives 4096,
        // so the request asks for parts of 4096 MB.
        assertEquals(code(ResCode.ERR_ILLEGAL_ARGUMENT), init(1, heapMb).getCode());
    }

    @Test
    void openSessionOnceAndFileCallsNeedAnOpenSession() {
        long sessionId = init(1, 5).getSessionId();
        // A session fresh from init is not open yet, so even openFile is refused.
        assertEquals(code(ResCode.ERR_SESSION_NOT_OPEN), openFile(sessionId, "never/opened", 1));
        OpenSessionRequest open = OpenSessionRequest.newBuilder().setSessionId(sessionId).build();
        assertEquals(SUCCESS, stub.openSession(open).getCode());
        // A second openSession on the same id is refused rather than ignored.
        assertEquals(code(ResCode.ERR_SESSION_ALREADY_OPEN), stub.openSession(open).getCode());
        // The id counter starts from the current time and only goes up, so -1 matches no session.
        assertEquals(code(ResCode.ERR_SESSION_NO_FIND), stub.openSession(OpenSessionRequest.newBuilder().setSessionId(-1).build()).getCode());
    }

    @Test
    void smallFileIsPutWholeAndOpenRulesHold() {
        long sessionId = openSession(5);
        byte[] data = randomData(3000);
        // Writing before openFile is refused.
        assertEquals(code(ResCode.ERR_FILE_NOT_OPENED), writeBlock(sessionId, "/small/a.bin", data, 0, data.length));
        assertEquals(SUCCESS, openFile(sessionId, "/small/a.bin", 1));
        // Without its leading slash the path names the same file, so this second open is refused.
        assertEquals(code(ResCode.ERR_FILE_ALREADY_OPENED), openFile(sessionId, "small/a.bin", 1));
        // 3000 bytes stay well below one 5 MB part, so the file goes up in a single put when it is
        // closed.
        assertEquals(SUCCESS, writeBlock(sessionId, "/small/a.bin", data, 0, data.length));
        assertEquals(SUCCESS, closeFile(sessionId, "/small/a.bin"));
        assertArrayEquals(data, readAll(sessionId, "/small/a.bin"));

        // Opening and closing with no write still creates an object, of size 0.
        assertEquals(SUCCESS, openFile(sessionId, "/small/empty.bin", 1));
        assertEquals(SUCCESS, closeFile(sessionId, "/small/empty.bin"));
        FileAttrResponse attr = getFileAttr(sessionId, "/small/empty.bin");
        assertTrue(attr.getExists());
        assertEquals(0, attr.getSize());
    }

    @Test
    void readAtOffsetsAndRefusals() {
        long sessionId = openSession(5);
        // 3 << 20 is 3 MiB, still below one 5 MB part.
        byte[] data = randomData(3 << 20);
        writeFile(sessionId, "/read/r.bin", data);
        assertArrayEquals(data, readAll(sessionId, "/read/r.bin"));
        // Asks for 5000 bytes from offset 1000000 and expects exactly bytes 1000000 to 1004999 of
        // data.
        ReadResponse middle = read(sessionId, "/read/r.bin", 1_000_000, 5000);
        assertEquals(SUCCESS, middle.getCode());
        assertArrayEquals(Arrays.copyOfRange(data, 1_000_000, 1_005_000), middle.getData().toByteArray());
        // Reading at an offset equal to the length succeeds with length 0; readAll uses this as
        // its end mark.
        ReadResponse end = read(sessionId, "/read/r.bin", data.length, 5000);
        assertEquals(SUCCESS, end.getCode());
        assertEquals(0, end.getLength());
        // A negative offset is refused as an illegal argument.
        assertEquals(code(ResCode.ERR_ILLEGAL_ARGUMENT), read(sessionId, "/read/r.bin", -1, 5000).getCode());

        assertEquals(SUCCESS, openFile(sessionId, "/read/new.bin", 1));
        // new.bin is open for writing but has no object yet, so a read of it reports that the file
        // does not exist.
        assertEquals(code(ResCode.ERR_FILE_NOT_EXISTS), read(sessionId, "/read/new.bin", 0, 5000).getCode());
    }

    @Test
    void listFilesPutsFoldersFirstAndRefusesAFile() {
        long sessionId = openSession(5);
        writeFile(sessionId, "/ls/a.txt", randomData(10));
        writeFile(sessionId, "/ls/sub/b.txt", randomData(20));
        // Without recursion only the direct folder and file appear. The folder comes first,
        // without a leading slash and with a trailing one, while the file keeps the path as it was
        // written.
        assertEquals(List.of("ls/sub/", "/ls/a.txt"), paths(listFiles(sessionId, "/ls", false)));
        // With recursion and a trailing slash in the request, the file inside sub follows the
        // entries above it.
        assertEquals(List.of("ls/sub/", "/ls/a.txt", "/ls/sub/b.txt"), paths(listFiles(sessionId, "/ls/", true)));

        // Listing a file gives one reply with ERR_NOT_DIRECTORY that still carries the file's own
        // entry: its path without the leading slash and its size of 10.
        List<ListFilesResponse> file = listFiles(sessionId, "/ls/a.txt", false);
        assertEquals(1, file.size());
        assertEquals(code(ResCode.ERR_NOT_DIRECTORY), file.get(0).getCode());
        assertEquals("ls/a.txt", file.get(0).getPaths(0).getPath().toStringUtf8());
        assertEquals(10, file.get(0).getPaths(0).getSize());
    }

    @Test
    void deleteCountsWhatItRemoves() {
        long sessionId = openSession(5);
        writeFile(sessionId, "/del/one.bin", randomData(100));
        writeFile(sessionId, "/del/dir/x.bin", randomData(200));
        writeFile(sessionId, "/del/dir/y/z.bin", randomData(300));

        // Deleting one file reports 1 file and its 100 bytes.
        DeleteResponse file = delete(sessionId, "/del/one.bin");
        assertEquals(SUCCESS, file.getCodersp().getCode());
        assertEquals(1, file.getFileCount());
        assertEquals(100, file.getSize());
        assertFalse(getFileAttr(sessionId, "/del/one.bin").getExists());

        // Deleting /del/dir removes x.bin and y/z.bin: 2 files and 200 + 300 = 500 bytes, the
        // nested folder included.
        DeleteResponse dir = delete(sessionId, "/del/dir");
        assertEquals(2, dir.getFileCount());
        assertEquals(500, dir.getSize());
        assertTrue(paths(listFiles(sessionId, "/del/dir/", true)).isEmpty());

        // A path made of a single space is refused as an illegal argument.
        assertEquals(code(ResCode.ERR_ILLEGAL_ARGUMENT), delete(sessionId, " ").getCodersp().getCode());

        writeFile(sessionId, "/" + DENIED + "dir/kept.bin", randomData(10));
        // Under DENIED the store refuses deletes, so the call reports ERR_UNKNOWN_ERROR and the
        // file is still there afterwards.
        assertEquals(code(ResCode.ERR_UNKNOWN_ERROR), delete(sessionId, "/" + DENIED + "dir").getCodersp().getCode());
        assertTrue(getFileAttr(sessionId, "/" + DENIED + "dir/kept.bin").getExists());
    }

    @Test
    void copyKeepsTheSourceAndRenameOfManyPartsMovesIt() {
        long sessionId = openSession(5);
        byte[] small = randomData(4000);
        writeFile(sessionId, "/cp/src.bin", small);
        assertEquals(SUCCESS, stub.copyFile(CopyFileRequest.newBuilder().setSessionId(sessionId)
                .setSrcPath(bytes("/cp/src.bin")).setDestPath(bytes("/cp/dst.bin")).build()).getCode());
        assertArrayEquals(small, readAll(sessionId, "/cp/dst.bin"));
        // The source still reads back unchanged after the copy.
        assertArrayEquals(small, readAll(sessionId, "/cp/src.bin"));

        // 11 << 20 is 11 MiB. With 5 MB parts that is 5 + 5 + 1 MiB, so the rename has to move an
        // object uploaded in three parts.
        byte[] big = randomData(11 << 20);
        writeFile(sessionId, "/mv/old.bin", big);
        assertEquals(SUCCESS, stub.renameFile(RenameFileRequest.newBuilder().setSessionId(sessionId)
                .setOldName(bytes("/mv/old.bin")).setNewName(bytes("/mv/new.bin")).build()).getCode());
        assertArrayEquals(big, readAll(sessionId, "/mv/new.bin"));
        // After the rename the old name no longer exists.
        assertFalse(getFileAttr(sessionId, "/mv/old.bin").getExists());

        // only the leading source path is replaced, not its repeat deeper in the key
        writeFile(sessionId, "/rep/a/rep/a/f.bin", small);
        // Copying the prefix /rep/a/ to /rep/b/ turns /rep/a/rep/a/f.bin into /rep/b/rep/a/f.bin.
        assertEquals(SUCCESS, stub.copyFile(CopyFileRequest.newBuilder().setSessionId(sessionId)
                .setSrcPath(bytes("/rep/a/")).setDestPath(bytes("/rep/b/")).build()).getCode());
        assertArrayEquals(small, readAll(sessionId, "/rep/b/rep/a/f.bin"));
    }

    @Test
    void fileAttrOfWrittenAndMissingFiles() {
        long sessionId = openSession(5);
        writeFile(sessionId, "/attr/f.bin", randomData(1234));
        FileAttrResponse attr = getFileAttr(sessionId, "/attr/f.bin");
        assertEquals(SUCCESS, attr.getCode());
        assertTrue(attr.getExists());
        assertEquals(1234, attr.getSize());
        // A checksum and a content type are reported even though the file was written without
        // setting either.
        assertFalse(attr.getChecksum().isEmpty());
        assertFalse(attr.getContentType().isEmpty());

        // Asking about a missing file is not an error: the reply is SUCCESS with exists false.
        FileAttrResponse missing = getFileAttr(sessionId, "/attr/missing.bin");
        assertEquals(SUCCESS, missing.getCode());
        assertFalse(missing.getExists());
    }

    @Test
    void setFileAttrOnANewAndAnExistingFile() {
        long sessionId = openSession(5);
        assertEquals(SUCCESS, openFile(sessionId, "/attr/tagged.txt", 1));
        // Attributes set after openFile and before the first write end up on the stored object
        // once it is closed.
        assertEquals(SUCCESS, setFileAttr(sessionId, "/attr/tagged.txt", Map.of("owner", "backup"), "text/plain"));
        assertEquals(SUCCESS, writeBlock(sessionId, "/attr/tagged.txt", randomData(50), 0, 50));
        assertEquals(SUCCESS, closeFile(sessionId, "/attr/tagged.txt"));
        FileAttrResponse attr = getFileAttr(sessionId, "/attr/tagged.txt");
        assertEquals("backup", attr.getUserMetadataMap().get("owner"));
        assertEquals("text/plain", attr.getContentType());

        // an object whose name starts with the tagged one keeps its own attributes
        assertEquals(SUCCESS, openFile(sessionId, "/attr/tagged.txt.old", 1));
        assertEquals(SUCCESS, setFileAttr(sessionId, "/attr/tagged.txt.old", Map.of("owner", "old"), "text/plain"));
        assertEquals(SUCCESS, closeFile(sessionId, "/attr/tagged.txt.old"));
        // Reopening the stored file with flag 0 and setting attributes changes the existing
        // object.
        assertEquals(SUCCESS, openFile(sessionId, "/attr/tagged.txt", 0));
        assertEquals(SUCCESS, setFileAttr(sessionId, "/attr/tagged.txt", Map.of("owner", "restore"), ""));
        assertEquals("restore", getFileAttr(sessionId, "/attr/tagged.txt").getUserMetadataMap().get("owner"));
        // tagged.txt.old starts with the name tagged.txt but still has owner old, so the update
        // reached only the exact name.
        assertEquals("old", getFileAttr(sessionId, "/attr/tagged.txt.old").getUserMetadataMap().get("owner"));
    }

    @Test
    void fileAndDirExistence() {
        long sessionId = openSession(5);
        writeFile(sessionId, "/ex/d/f.bin", randomData(10));
        // fileExists answers for exact object paths: f.bin was written, g.bin was not.
        assertTrue(stub.fileExists(FileExistRequest.newBuilder().setSessionId(sessionId).setFilePath(bytes("/ex/d/f.bin")).build()).getIsExist());
        assertFalse(stub.fileExists(FileExistRequest.newBuilder().setSessionId(sessionId).setFilePath(bytes("/ex/d/g.bin")).build()).getIsExist());
        // dirExists is true for a prefix with objects below it and false for one without.
        assertTrue(stub.dirExists(DirExistRequest.newBuilder().setSessionId(sessionId).setDirPath(bytes("/ex/d")).build()).getIsExist());
        assertFalse(stub.dirExists(DirExistRequest.newBuilder().setSessionId(sessionId).setDirPath(bytes("/ex/e")).build()).getIsExist());
        // The root path always counts as an existing directory here.
        assertTrue(stub.dirExists(DirExistRequest.newBuilder().setSessionId(sessionId).setDirPath(bytes("/")).build()).getIsExist());
    }

    @Test
    void listBucketChecksTheKeys() {
        // listBucket takes keys and a url directly and needs no session.
        ListBucketResponse buckets = stub.listBucket(ListBucketRequest.newBuilder().setAccessKey(IDENTITY).setSecretKey(CREDENTIAL).setUrl(url).build());
        assertEquals(SUCCESS, buckets.getCode());
        // The store has only the bucket the harness created, so the list holds exactly that one
        // name.
        assertEquals(List.of(BUCKET), buckets.getBucketsList());
        // A wrong secret key must fail; only that the code is not SUCCESS is checked.
        assertNotEquals(SUCCESS, stub.listBucket(ListBucketRequest.newBuilder().setAccessKey(IDENTITY).setSecretKey("wrong").setUrl(url).build()).getCode());
    }

    @Test
    void closeSessionUploadsOpenFilesAndForgetsTheSession() {
        long sessionId = openSession(5);
        byte[] data = randomData(700);
        // The file is left open with 700 bytes written and no closeFile.
        assertEquals(SUCCESS, openFile(sessionId, "/close/left-open.bin", 1));
        assertEquals(SUCCESS, writeBlock(sessionId, "/close/left-open.bin", data, 0, data.length));
        // Closing the session must upload the file that was still open.
        assertEquals(SUCCESS, closeSession(sessionId));
        // Once closed, the id is forgotten: file calls on it, and a second closeSession, report
        // ERR_SESSION_NO_FIND.
        assertEquals(code(ResCode.ERR_SESSION_NO_FIND), openFile(sessionId, "/close/other.bin", 1));
        assertEquals(code(ResCode.ERR_SESSION_NO_FIND), closeSession(sessionId));
        // A new session reads the 700 bytes back, so closeSession stored the file.
        assertArrayEquals(data, readAll(openSession(5), "/close/left-open.bin"));
    }

    @Test
    void closeSessionReturnsAfterAnUnwrittenReopenOrAFailedCompletion() throws Exception {
        long sessionId = openSession(5);
        writeFile(sessionId, "/close/exists.bin", randomData(10));
        // Reopening an existing file with flag 1 and closing it with no write must not leave
        // closeSession waiting.
        assertEquals(SUCCESS, openFile(sessionId, "/close/exists.bin", 1));
        assertEquals(SUCCESS, closeFile(sessionId, "/close/exists.bin"));
        assertEquals(SUCCESS, closeSession(sessionId));

        // parts of 1 MB are refused when the upload is completed
        long smallParts = openSession(1);
        // (2 << 20) + 1000 bytes with 1 MB parts makes parts of 1 MiB, 1 MiB and 1000 bytes. The
        // upload therefore has several parts, closeFile fails, and closeSession must still return.
        byte[] data = randomData((2 << 20) + 1000);
        assertEquals(SUCCESS, openFile(smallParts, "/close/small-parts.bin", 1));
        writeBlocks(smallParts, "/close/small-parts.bin", data);
        assertNotEquals(SUCCESS, closeFile(smallParts, "/close/small-parts.bin"));
        assertEquals(SUCCESS, closeSession(smallParts));

        // the last write ends on a part boundary and its part fails once every part has finished
        long deniedPart = openSession(5);
        assertEquals(SUCCESS, openFile(deniedPart, "/" + DENIED + "parts.bin", 1));
        // 10 << 20 is 10 MiB, exactly two 5 MB parts, so the last write fills part 2, which
        // DenyingBlobStore refuses for this prefix.
        writeBlocks(deniedPart, "/" + DENIED + "parts.bin", randomData(10 << 20));
        // Gives both part uploads time to finish before closeFile is called.
        Thread.sleep(2000);
        assertNotEquals(SUCCESS, closeFile(deniedPart, "/" + DENIED + "parts.bin"));
        assertEquals(SUCCESS, closeSession(deniedPart));
        // A fresh session finds no object under that name.
        assertFalse(getFileAttr(openSession(5), "/" + DENIED + "parts.bin").getExists());
    }
}
