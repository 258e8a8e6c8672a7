// Stand-in for the Baidu map SDK's search: base of a search answer; error tells whether one was found.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, ST_EN_TOO_NEAR
	}

	public ERRORNO error;
}
