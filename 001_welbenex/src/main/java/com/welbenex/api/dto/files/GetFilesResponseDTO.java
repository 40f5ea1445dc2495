/*
 * Lists a folder's entries as a JSON reply. Each FileEntry is immutable, built once with its name,
 * folder flag and size, and the response wraps the list it is given.
 */
package com.welbenex.api.dto.files;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The entries of a folder.
 */
public class GetFilesResponseDTO {

    /** One entry: its name, whether it is a folder, and its size in bytes. */
    public static class FileEntry {

        @JsonProperty("name")
        private final String name;

        /**
         * Jackson reads isDirectory as the bean property "directory", the same key this field
         * names, so the field and the getter do not produce two keys.
         */
        @JsonProperty("directory")
        private final boolean directory;

        @JsonProperty("size")
        private final long size;

        public FileEntry(String name, boolean directory, long size) {
            this.name = name;
            this.directory = directory;
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public boolean isDirectory() {
            return directory;
        }

        public long getSize() {
            return size;
        }
    }

    @JsonProperty("files")
    private final List<FileEntry> files;

    public GetFilesResponseDTO(List<FileEntry> files) {
        this.files = files;
    }

    public List<FileEntry> getFiles() {
        return files;
    }
}
