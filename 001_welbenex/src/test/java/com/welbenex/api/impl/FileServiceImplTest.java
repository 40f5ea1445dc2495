/*
 * Checks the file service on a per-test temporary folder. Before each test, ebp.properties in the
 * ebppropdir folder is rewritten to allow two folders (other and files), to name a backup folder
 * and a clipboard folder, and to set the job charset to ISO-8859-1. Every call passes HEADERS, so
 * it runs as user EBP and the clipboard is the file clip/EBP. The tests cover listing, copying,
 * saving and reading records, the cut/copy/delete/paste actions with their backups, restoring,
 * age-based cleanup, fixed-length records driven by a .dcb file, and refusal of paths outside the
 * allowed folders.
 */
package com.welbenex.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.api.Services;
import com.welbenex.api.dto.files.ApplyFileActionDTO;
import com.welbenex.api.dto.files.ApplyFileActionResponseDTO;
import com.welbenex.api.dto.files.DeleteBackupFilesDTO;
import com.welbenex.api.dto.files.DownloadFileRequestDTO;
import com.welbenex.api.dto.files.DownloadFileResponseDTO;
import com.welbenex.api.dto.files.GetFilesResponseDTO;
import com.welbenex.api.dto.files.RestoreBackupFileDTO;
import com.welbenex.api.dto.files.SaveFileDTO;
import com.welbenex.api.dto.files.SaveFileRecordsDTO;
import com.welbenex.api.services.FileService;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MultivaluedHashMap;

import java.lang.reflect.Proxy;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileServiceImplTest {

    /** Request headers without credentials: with security off the user is EBP. */
    static final HttpHeaders HEADERS = (HttpHeaders) Proxy.newProxyInstance(HttpHeaders.class.getClassLoader(),
            new Class<?>[] {HttpHeaders.class}, (proxy, method, args) -> new MultivaluedHashMap<String, String>());

    /**
     * JUnit makes a new folder for each test and removes it afterwards, so no files or backups
     * carry over between tests.
     */
    @TempDir
    Path tmp;
    Path files;
    /**
     * The backup folder is not created here; it exists once the service has taken a backup.
     */
    Path backups;
    final FileService service = Services.get(FileService.class);

    @BeforeEach
    void settings() throws Exception {
        files = Files.createDirectories(tmp.resolve("files"));
        backups = tmp.resolve("backup");
        Files.createDirectories(tmp.resolve("other"));
        // The properties file is overwritten for every test, so its folders always point into that
        // test's temporary folder.
        Path dir = Files.createDirectories(Path.of(System.getenv("ebppropdir")));
        // The two folders are separated by a comma and a space, and files in the second one are
        // still accepted. The clip folder is not created beforehand.
        Files.writeString(dir.resolve("ebp.properties"), "filedirs=" + tmp.resolve("other") + ", " + files
                + "\nbackupdir=" + backups + "\nclipboarddir=" + tmp.resolve("clip") + "\njobcharset=ISO-8859-1\n");
    }

    static DownloadFileRequestDTO request(Path file) {
        DownloadFileRequestDTO request = new DownloadFileRequestDTO();
        request.setPath(file.toString());
        return request;
    }

    /**
     * record is a 0-based start index and count is the number of records. For example, CUT with 0
     * and 2 on R1, R2, RÉ3 takes R1 and R2. The response reports how many records remain and names
     * any backup taken.
     */
    ApplyFileActionResponseDTO apply(Path file, ApplyFileActionDTO.Action action, int record, int count) throws Exception {
        ApplyFileActionDTO dto = new ApplyFileActionDTO();
        dto.setPath(file.toString());
        dto.setAction(action);
        dto.setRecord(record);
        dto.setCount(count);
        return service.applyAction(dto, HEADERS, null);
    }

    @Test
    void listCopySaveReadActRestoreAndCleanUp() throws Exception {
        Path a = Files.writeString(files.resolve("a.txt"), "A1\nA2\n");
        Path b = files.resolve("b.txt");
        Files.createDirectories(files.resolve("sub"));
        GetFilesResponseDTO list = service.getFiles(files.toString());
        // Entries are listed by name. a.txt is 6 bytes ("A1\nA2\n"), and the directory is reported
        // with size 0.
        assertEquals(List.of("a.txt:false:6", "sub:true:0"), list.getFiles().stream()
                .map(f -> f.getName() + ":" + f.isDirectory() + ":" + f.getSize()).collect(Collectors.toList()));

        // With overwrite false the copy succeeds, because b.txt does not exist yet.
        service.copy(a.toString(), b.toString(), false, HEADERS, null);
        assertEquals("A1\nA2\n", Files.readString(b));
        Files.writeString(a, "N1\n");
        // A null overwrite behaves like false: b.txt now exists, so the copy fails.
        assertThrows(FileAlreadyExistsException.class, () -> service.copy(a.toString(), b.toString(), null, HEADERS, null));
        service.copy(a.toString(), b.toString(), true, HEADERS, null);
        assertEquals("N1\n", Files.readString(b));

        SaveFileDTO save = new SaveFileDTO();
        save.setPath(b.toString());
        // É (U+00C9) is stored as one byte in ISO-8859-1, the job charset, so decoding the bytes
        // with that charset yields it back on the third line.
        save.setContent("R1\nR2\nR\u00c93\n");
        service.save(save, HEADERS, null);
        assertEquals("R\u00c93", new String(Files.readAllBytes(b), "ISO-8859-1").split("\n")[2]);
        DownloadFileResponseDTO down = service.download(request(b), HEADERS, null);
        assertEquals(List.of("R1", "R2", "R\u00c93"), down.getRecords());
        // A file with no DCB entry has no record length.
        assertNull(down.getLrecl());
        assertEquals(3L, service.getNumberOfRecords(request(b), HEADERS, null));
        // downloadFile returns the File object itself rather than its contents.
        assertEquals(b.toFile(), service.downloadFile(b.toString(), HEADERS, null));
        assertEquals(1, Files.list(backups).count()); // save took a backup of N1

        // The cut removes R1 and R2, leaving one record, and takes a backup of the content as it
        // was before the cut.
        ApplyFileActionResponseDTO cut = apply(b, ApplyFileActionDTO.Action.CUT, 0, 2);
        assertEquals(1, cut.getNumberOfRecords());
        assertEquals("R\u00c93\n", Files.readString(b, java.nio.charset.StandardCharsets.ISO_8859_1));
        // Pasting at index 1 inserts the cut R1 and R2 after RÉ3, which brings the file back to
        // three records.
        assertEquals(3, apply(b, ApplyFileActionDTO.Action.PASTE, 1, 0).getNumberOfRecords());
        assertEquals(List.of("R\u00c93", "R1", "R2"), service.download(request(b), HEADERS, null).getRecords());

        RestoreBackupFileDTO restore = new RestoreBackupFileDTO();
        restore.setBackupFile(cut.getBackupFile());
        restore.setPath(b.toString());
        // Restoring the backup from the cut brings back the content from before the cut, even
        // though a paste happened in between.
        service.restoreBackupFile(restore, HEADERS, null);
        assertEquals(List.of("R1", "R2", "R\u00c93"), service.download(request(b), HEADERS, null).getRecords());

        DeleteBackupFilesDTO deleteBackups = new DeleteBackupFilesDTO();
        // Backups are named relative to the backup folder.
        deleteBackups.setBackupFiles(List.of(cut.getBackupFile()));
        service.deleteBackupFiles(deleteBackups);
        assertFalse(Files.exists(backups.resolve(cut.getBackupFile())));

        service.delete(b.toString(), HEADERS, null);
        assertFalse(Files.exists(b));
    }

    @Test
    void copyAndDeleteActionsLeaveTheFileOrTakeRecordsOut() throws Exception {
        Path f = Files.writeString(files.resolve("f.txt"), "1\n2\n3\n4\n");
        // Copying from index 2 with count 5 takes only records 3 and 4, because the count runs
        // past the end. The file is untouched, so it still has four records and no backup is
        // taken.
        ApplyFileActionResponseDTO copy = apply(f, ApplyFileActionDTO.Action.COPY, 2, 5);
        assertEquals(4, copy.getNumberOfRecords());
        assertNull(copy.getBackupFile());
        assertEquals("3\n4\n", Files.readString(tmp.resolve("clip/EBP")));
        // DELETE removes records 1 and 2 without touching the clipboard, so the paste below still
        // inserts the copied 3 and 4.
        assertEquals(2, apply(f, ApplyFileActionDTO.Action.DELETE, 0, 2).getNumberOfRecords());
        assertEquals("3\n4\n", Files.readString(f));
        // Index 2 is the end of the two-record file, so the clipboard is appended.
        assertEquals(4, apply(f, ApplyFileActionDTO.Action.PASTE, 2, 0).getNumberOfRecords());
        assertEquals("3\n4\n3\n4\n", Files.readString(f));
    }

    @Test
    void fixedLengthRecordsFollowTheDcb() throws Exception {
        // A .dcb file in the same folder gives F.DAT the format FB and a record length of 4, keyed
        // by the file's name.
        Files.writeString(files.resolve(".dcb"), "F.DAT-recfm=FB\nF.DAT-lrecl=4\n");
        Path f = Files.writeString(files.resolve("F.DAT"), "AAAABBBBCC");
        // The 10 bytes contain no line breaks, so they split into 4 + 4 + 2: three records, with
        // the last one short.
        assertEquals(3L, service.getNumberOfRecords(request(f), HEADERS, null));
        DownloadFileResponseDTO down = service.download(request(f), HEADERS, null);
        assertEquals(List.of("AAAA", "BBBB", "CC"), down.getRecords());
        assertEquals("FB", down.getRecordFormat());
        assertEquals(4, down.getLrecl());

        SaveFileRecordsDTO save = new SaveFileRecordsDTO();
        save.setPath(f.toString());
        save.setRecords(List.of("X", "YYYYYY"));
        ApplyFileActionResponseDTO saved = service.saveFileRecords(save, HEADERS, null);
        // Each record is fitted to the record length of 4: X is padded with three spaces, YYYYYY
        // is cut to YYYY, and no line breaks are written.
        assertEquals("X   YYYY", Files.readString(f));
        assertEquals(2, saved.getNumberOfRecords());
        // The backup holds the bytes from before the save.
        assertEquals("AAAABBBBCC", Files.readString(backups.resolve(saved.getBackupFile())));
    }

    @Test
    void oldClipboardsAndBackupsAreDeleted() throws Exception {
        Path f = Files.writeString(files.resolve("f.txt"), "1\n2\n");
        apply(f, ApplyFileActionDTO.Action.COPY, 0, 1);
        // COPY fills the clipboard, and DELETE leaves a backup whose name is kept here.
        String oldBackup = apply(f, ApplyFileActionDTO.Action.DELETE, 0, 1).getBackupFile();
        Path clip = tmp.resolve("clip/EBP");
        // Both files are set to two minutes old, which is past the one-minute limit used below.
        assertTrue(clip.toFile().setLastModified(System.currentTimeMillis() - 120_000));
        assertTrue(backups.resolve(oldBackup).toFile().setLastModified(System.currentTimeMillis() - 120_000));
        // This backup is new, so it is under the age limit.
        Files.writeString(backups.resolve("new.1"), "x");
        service.cleanupOldClipboards(60_000);
        // Each cleanup deletes files older than the given number of milliseconds.
        service.cleanupOldBackupFiles(60_000);
        assertFalse(Files.exists(clip));
        // Only the fresh backup survives.
        assertEquals(List.of(backups.resolve("new.1")), Files.list(backups).collect(Collectors.toList()));
    }

    @Test
    void pathsOutsideTheAllowedFoldersAreRefused() throws Exception {
        Path inOther = Files.writeString(tmp.resolve("other/o.txt"), "o\n");
        assertEquals(1L, service.getNumberOfRecords(request(inOther), HEADERS, null)); // second folder of filedirs
        // The secret file sits in the parent of the allowed folders, which is not itself allowed.
        Files.writeString(tmp.resolve("secret"), "s\n");
        // The path starts inside files but resolves to tmp/secret once .. is applied.
        String escape = files + "/../secret";
        assertThrows(IllegalArgumentException.class, () -> service.downloadFile(escape, HEADERS, null));
        assertThrows(IllegalArgumentException.class, () -> service.getFiles(files + "/.."));
        // The copy is refused because of the target, even though the source is allowed.
        assertThrows(IllegalArgumentException.class, () -> service.copy(inOther.toString(), escape, true, HEADERS, null));
        // A bare relative name is refused.
        assertThrows(IllegalArgumentException.class, () -> service.delete("secret", HEADERS, null));
        RestoreBackupFileDTO restore = new RestoreBackupFileDTO();
        // A backup name that climbs out of the backup folder is refused.
        restore.setBackupFile("../secret");
        restore.setPath(inOther.toString());
        assertThrows(IllegalArgumentException.class, () -> service.restoreBackupFile(restore, HEADERS, null));
        // None of the refused calls removed or changed the outside file.
        assertTrue(Files.exists(tmp.resolve("secret")));
    }
}
