// Stand-in for krishna FileLoader (com.krishna.fileloader, not served): the URL a load was asked for.
package com.krishna.fileloader.request;

public class FileLoadRequest {

    private final String url;

    public FileLoadRequest(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
