/*
 * Lets callers list, read, edit and copy files, but only inside the folders of "filedirs": each
 * caller path goes through confined first, which throws when no folder holds it. Record reads and
 * writes go through readRecords and writeRecords, which split and join by the DCB's fixed length
 * or by lines. Every change that writes a file calls backup first, so the old content is kept in
 * "backupdir". applyAction shares a per-user clipboard file between COPY or CUT and a later PASTE.
 * The cleanup methods delete old clipboards and backups by their last-modified time.
 */
package com.welbenex.api.impl;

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
import com.welbenex.api.utils.APIUtils;
import com.welbenex.api.utils.SafePath;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.jcl.DCB;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Serves the files of the folders named by the setting "filedirs" (comma separated): each path a
 * caller gives must lie in one of them. A file is read and written in the job charset, as records
 * of its DCB's length when its record format is fixed, else as lines. Before a change the file is
 * copied to the folder "backupdir" as &lt;name&gt;.&lt;millis&gt;; copied or cut records go to
 * the user's file in the folder "clipboarddir".
 */
public class FileServiceImpl implements FileService {

	@Override
	public GetFilesResponseDTO getFiles(String dir) throws IOException {
		// Files.list is not recursive, and sorted() orders entries by path; folders report size 0,
		// and a path that isn't a folder throws NotDirectoryException.
		try (Stream<Path> entries = Files.list(confined(dir))) {
			return new GetFilesResponseDTO(entries.sorted().map(Path::toFile)
					.map(f -> new GetFilesResponseDTO.FileEntry(f.getName(), f.isDirectory(), f.isDirectory() ? 0 : f.length()))
					.collect(Collectors.toList()));
		}
	}

	@Override
	public void copy(String source, String destination, Boolean overwrite, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException {
		// Without overwrite, an existing destination makes Files.copy throw
		// FileAlreadyExistsException.
		if (Boolean.TRUE.equals(overwrite)) {
			Files.copy(confined(source), confined(destination), StandardCopyOption.REPLACE_EXISTING);
		} else {
			Files.copy(confined(source), confined(destination));
		}
	}

	@Override
	public void delete(String path, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException {
		// Files.delete throws for a missing file or a folder that isn't empty.
		Files.delete(confined(path));
	}

	@Override
	public Long getNumberOfRecords(DownloadFileRequestDTO downloadFileRequestDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException {
		Path file = confined(downloadFileRequestDTO.getPath());
		// Counts records exactly as download splits them, so the count matches the list a client
		// pages through.
		return (long) readRecords(file, new DCB(null, file.toString())).size();
	}

	@Override
	public File downloadFile(String path, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException {
		return confined(path).toFile();
	}

	@Override
	public void save(SaveFileDTO saveFileDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException {
		Path file = confined(saveFileDTO.getPath());
		// The backup is taken before the write, so the old content is kept even though writeString
		// replaces the whole file.
		backup(file);
		Files.writeString(file, saveFileDTO.getContent(), EBPConfig.getDefaultJobCharset());
	}

	@Override
	public ApplyFileActionResponseDTO saveFileRecords(SaveFileRecordsDTO saveFileRecordsDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException {
		Path file = confined(saveFileRecordsDTO.getPath());
		String backup = backup(file);
		// The backup name is null when the file didn't exist, so the caller can tell that nothing
		// was backed up.
		writeRecords(file, new DCB(null, file.toString()), saveFileRecordsDTO.getRecords());
		return new ApplyFileActionResponseDTO(saveFileRecordsDTO.getRecords().size(), backup);
	}

	@Override
	public DownloadFileResponseDTO download(DownloadFileRequestDTO downloadFileRequestDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException {
		Path file = confined(downloadFileRequestDTO.getPath());
		DCB dcb = new DCB(null, file.toString());
		return new DownloadFileResponseDTO(readRecords(file, dcb), dcb.getRecordFormat(), dcb.getLrecl());
	}

	@Override
	public ApplyFileActionResponseDTO applyAction(ApplyFileActionDTO applyFileActionDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException {
		Path file = confined(applyFileActionDTO.getPath());
		DCB dcb = new DCB(null, file.toString());
		List<String> records = readRecords(file, dcb);
		int from = applyFileActionDTO.getRecord();
		// subList is a view, so clearing it later removes those records from records itself. For
		// example, with 10 records, record 8 and count 5, the view is 8 to 10, two records; a from
		// beyond the size throws IndexOutOfBoundsException.
		List<String> selected = records.subList(from, Math.min(records.size(), from + applyFileActionDTO.getCount()));
		// Each user has one clipboard file, named by the authorized user, which each COPY or CUT
		// overwrites.
		Path clipboard = SafePath.confined(folder("clipboarddir").toString(), APIUtils.getAuthorizedUser(httpheaders));
		ApplyFileActionDTO.Action action = applyFileActionDTO.getAction();
		// The clipboard is written before the switch, so CUT saves the selected records before
		// they are cleared.
		if (action == ApplyFileActionDTO.Action.COPY || action == ApplyFileActionDTO.Action.CUT) {
			Files.createDirectories(clipboard.getParent());
			Files.write(clipboard, selected, EBPConfig.getDefaultJobCharset());
		}
		switch (action) {
			case COPY -> {
				// COPY changes nothing in the file, so it returns before any backup or write.
				return new ApplyFileActionResponseDTO(records.size(), null);
			}
			// Inserts the clipboard lines before the record at from; with no clipboard file yet,
			// readAllLines throws NoSuchFileException.
			case PASTE -> records.addAll(from, Files.readAllLines(clipboard, EBPConfig.getDefaultJobCharset()));
			// Clearing the view drops the selected records from the list; every action other than
			// COPY and PASTE lands here.
			default -> selected.clear(); // CUT, DELETE
		}
		// Backed up only now, after the edit is known to be needed but before the file is
		// overwritten.
		String backup = backup(file);
		writeRecords(file, dcb, records);
		return new ApplyFileActionResponseDTO(records.size(), backup);
	}

	@Override
	public void restoreBackupFile(RestoreBackupFileDTO restoreBackupFileDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException {
		// The backup name is confined to "backupdir" and the target to "filedirs"; the target's
		// current content is replaced without a backup of its own.
		Path backup = SafePath.confined(folder("backupdir").toString(), restoreBackupFileDTO.getBackupFile());
		Files.copy(backup, confined(restoreBackupFileDTO.getPath()), StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public void deleteBackupFiles(DeleteBackupFilesDTO deleteBackupFilesDTO) throws IOException {
		for (String name : deleteBackupFilesDTO.getBackupFiles()) {
			// Names that no longer exist are skipped rather than failing the whole request.
			Files.deleteIfExists(SafePath.confined(folder("backupdir").toString(), name));
		}
	}

	@Override
	public void cleanupOldClipboards(long maxAge) throws IOException {
		deleteOlderThan(folder("clipboarddir"), maxAge);
	}

	@Override
	public void cleanupOldBackupFiles(long maxAge) throws IOException {
		deleteOlderThan(folder("backupdir"), maxAge);
	}

	/** The absolute folder named by a setting. */
	private static Path folder(String key) {
		// A relative setting resolves against the process's working folder.
		return Paths.get(EBPConfig.getPropertyString(key)).toAbsolutePath();
	}

	/** The path confined to the first folder of the setting "filedirs" it lies in; refused if none. */
	private static Path confined(String path) {
		String dirs = EBPConfig.getPropertyString("filedirs");
		Path candidate = Paths.get(path).toAbsolutePath();
		// Stays the generic message only when "filedirs" is unset or empty; otherwise it is
		// replaced by the last folder's refusal.
		IllegalArgumentException refused = new IllegalArgumentException("No folder is allowed (setting filedirs): " + path);
		for (String dir : dirs == null ? new String[0] : dirs.split(",")) {
			try {
				// The first folder that accepts the path wins; a refusal throws
				// IllegalArgumentException, and the loop tries the next folder.
				return SafePath.confined(Paths.get(dir.trim()).toAbsolutePath(), candidate);
			} catch (IllegalArgumentException e) {
				refused = e;
			}
		}
		throw refused;
	}

	/** Copy an existing file to the backup folder; the backup's name, or null if there was no file. */
	private static String backup(Path file) throws IOException {
		// A file that doesn't exist yet has nothing to keep, so save and write proceed without a
		// backup.
		if (!Files.exists(file)) {
			return null;
		}
		Path dir = folder("backupdir");
		Files.createDirectories(dir);
		// For example, report.txt becomes report.txt.<millis>; two backups of the same name in the
		// same millisecond share that name, and the later replaces the earlier.
		String name = file.getFileName() + "." + System.currentTimeMillis();
		Files.copy(file, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
		return name;
	}

	/** The record length when the DCB's record format is fixed, else null (records are lines). */
	private static Integer fixedLength(DCB dcb) {
		return dcb.isFixed() ? dcb.getLrecl() : null;
	}

	private static List<String> readRecords(Path file, DCB dcb) {
		String content = APIUtils.readFileContent(file.toFile());
		Integer lrecl = fixedLength(dcb);
		List<String> records = new ArrayList<>();
		if (lrecl == null) {
			if (!content.isEmpty()) {
				// The -1 limit keeps trailing empty strings, so "A\nB\n" gives A, B and an empty
				// last record; empty content is skipped, because split would otherwise return one
				// empty record.
				records.addAll(Arrays.asList(content.split(System.lineSeparator(), -1)));
			}
		} else {
			// Fixed records are cut every lrecl characters, with the last one possibly short: 10
			// characters with lrecl 4 give records of 4, 4 and 2 characters.
			for (int i = 0; i < content.length(); i += lrecl) {
				records.add(content.substring(i, Math.min(content.length(), i + lrecl)));
			}
		}
		return records;
	}

	/** Write lines, or records padded or cut to the fixed record length. */
	private static void writeRecords(Path file, DCB dcb, List<String> records) throws IOException {
		Integer lrecl = fixedLength(dcb);
		StringBuilder out = new StringBuilder();
		for (String record : records) {
			// "%-N.Ns" pads on the right to N and cuts beyond N: with lrecl 4, "AB" becomes "AB  "
			// and "ABCDEF" becomes "ABCD". In line mode every record, the last included, gets a
			// line separator.
			out.append(lrecl == null ? record + System.lineSeparator() : String.format("%-" + lrecl + "." + lrecl + "s", record));
		}
		Files.writeString(file, out, EBPConfig.getDefaultJobCharset());
	}

	private static void deleteOlderThan(Path dir, long maxAge) throws IOException {
		File[] files = dir.toFile().listFiles();
		// maxAge is in milliseconds; a file last modified before now minus maxAge is deleted.
		long limit = System.currentTimeMillis() - maxAge;
		// A missing folder makes listFiles return null, so nothing is deleted; only plain files at
		// the top level are looked at, and subfolders are left alone.
		for (File f : files == null ? new File[0] : files) {
			if (f.isFile() && f.lastModified() < limit) {
				Files.delete(f.toPath());
			}
		}
	}
}
