/*
 * Common contract for package entries, where T is the id type: CMURI for CommonItem and Component,
 * String for SchemaItem. getCMURI gives each of them the same CMURI view of the id.
 */
package com.telmerex.transport.transportpackage.json;

import com.telmerex.util.CMURI;

import java.nio.file.Path;
import java.text.ParseException;
import java.util.Optional;

public interface Item<T> {

    T getId() throws ParseException;

    void setId(T id);

    String getFileName();

    void setFileName(String fileName);

    String getPath();

    void setPath(String path);

    String getItemType() throws ParseException;

    Path getLocation(Path basePath);

    Optional<CMURI> getCMURI() throws ParseException;

    VersionInfo getVersionInfo();
}
