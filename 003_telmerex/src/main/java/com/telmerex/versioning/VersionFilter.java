/*
 * Adds a version header to every HTTP response passed through the filter. The value is read once
 * in init from the TCD-release-version main attribute of the manifest in the archive this class
 * was loaded from. init must run before doFilter, because doFilter only reads the cached field.
 * The archive is opened through JBoss VFS for vfs-scheme URLs and as a plain jar otherwise, and
 * any failure falls back to a fixed default version.
 */
package com.telmerex.versioning;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.jboss.vfs.VFS;
import org.jboss.vfs.VFSUtils;
import org.jboss.vfs.VirtualFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet filter which adds CIS version header to the server response.
 */
@Deprecated
public class VersionFilter implements Filter {

    private static final Logger LOG = LoggerFactory.getLogger(VersionFilter.class);

    private static final String TCD_RELEASE_VERSION_PROPERTY = "TCD-release-version";
    private static final String CIS_VERSION_HEADER = "X-SDL-CIS-Version";
    private static final String DEFAULT_VERSION = "8.1.0"; // Reported when the version can't be read from the manifest.

    /**
     * Set once by init and afterwards only read by doFilter on each request.
     */
    private String cisVersion;

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // The header is set before the chain runs, so it is in place before downstream code can
        // commit the response.
        response.setHeader(CIS_VERSION_HEADER, cisVersion);
        chain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void destroy() {}

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.cisVersion = getCisVersion();
    }

    private String getCisVersion() {
        try {
            URL url = getClass().getProtectionDomain().getCodeSource().getLocation();
            Manifest manifest;

            // A vfs-scheme code source URL cannot be turned into a java.io.File, so the manifest
            // is read through VFS instead.
            if (url.getProtocol() != null && url.getProtocol().startsWith("vfs")) {
                VirtualFile virtualFile = VFS.getChild(url.toURI());
                manifest = VFSUtils.getManifest(virtualFile);
            } else {
                File file = new File(url.toURI());
                // Try-with-resources closes the jar as soon as the manifest has been read.
                try (JarFile jarFile = new JarFile(file)) {
                    manifest = jarFile.getManifest();
                }
            }

            Attributes attributes = manifest.getMainAttributes();

            LOG.debug("CIS version is {}", attributes.getValue(TCD_RELEASE_VERSION_PROPERTY));
            return attributes.getValue(TCD_RELEASE_VERSION_PROPERTY);
        } catch (Exception e) {
            // This catch also covers a jar without a manifest, because calling getMainAttributes
            // on a null manifest throws here.
            LOG.debug("Unable to read {} from MANIFEST.MF file. {}", TCD_RELEASE_VERSION_PROPERTY, e);
            return DEFAULT_VERSION;
        }
    }
}
