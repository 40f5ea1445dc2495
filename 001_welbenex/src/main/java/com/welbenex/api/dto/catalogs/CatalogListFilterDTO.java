package com.welbenex.api.dto.catalogs;

/**
 * The body of a catalog listing request: the filter and page the store reads.
 */
public class CatalogListFilterDTO extends CatalogListFilter {
}
