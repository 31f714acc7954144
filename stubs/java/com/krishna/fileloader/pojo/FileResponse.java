// Stand-in for krishna FileLoader (com.krishna.fileloader, not served): a loaded file.
package com.krishna.fileloader.pojo;

public class FileResponse<T> {

    private final T body;

    public FileResponse(T body) {
        this.body = body;
    }

    public T getBody() {
        return body;
    }
}
