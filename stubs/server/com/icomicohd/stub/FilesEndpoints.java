/*
 * Stand-in for the app's image/file host: serves the data files of stubs/data (the catalogue's cover
 * and frame PNGs) under /files/<name>, e.g. /files/img/cover_101.png.
 */
package com.icomicohd.stub;

public final class FilesEndpoints implements StubServer.Endpoints {
    public static final String PREFIX = "/files/";

    @Override
    public void register(StubServer server) {
        server.register(PREFIX, request -> {
            String name = request.path.substring(PREFIX.length());
            byte[] body = name.contains("..") ? null : server.catalogue().file(name);
            if (body == null) {
                return StubServer.Response.status(404);
            }
            return StubServer.Response.bytes(name.endsWith(".png") ? "image/png"
                    : name.endsWith(".json") ? "application/json" : "application/octet-stream", body);
        });
    }
}
