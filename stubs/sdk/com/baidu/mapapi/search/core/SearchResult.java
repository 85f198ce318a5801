// Stand-in for the Baidu map SDK's SearchResult (com.baidu.mapapi.search.core), written for this
// build: the base of search results, with their error kind.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
