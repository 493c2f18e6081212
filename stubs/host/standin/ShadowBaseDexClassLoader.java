/*
 * Host stand-in (tests and the start runner only) for Android's dex class loading: makes
 * dalvik.system.DexClassLoader / PathClassLoader (both extend BaseDexClassLoader) load classes
 * from plain JVM jars on Robolectric by delegating to a URLClassLoader. RuntimeHost loads the
 * Egret engine stand-in (files/egret-dex.jar, a plain jar) through it.
 */
package standin;

import dalvik.system.BaseDexClassLoader;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registered globally in src/test/resources/robolectric.properties ("shadows=").
 */
@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {

    /** Exposes URLClassLoader.addURL. */
    private static final class JarLoader extends URLClassLoader {
        JarLoader(URL[] urls, ClassLoader parent) {
            super(urls, parent);
        }

        void add(URL url) {
            addURL(url);
        }
    }

    private JarLoader delegate;
    private String dexPath;
    private String librarySearchPath;

    /**
     * On API 29+ every public BaseDexClassLoader constructor (and DexClassLoader's, via
     * super(...)) chains with this(...) into this 6-arg constructor, which is the one that calls
     * super(parent) and then builds the DexPathList. Robolectric keeps the this()/super() call and
     * replaces only the body, so this is the constructor to shadow.
     */
    @Implementation
    protected void __constructor__(
            String dexPath,
            String librarySearchPath,
            ClassLoader parent,
            ClassLoader[] sharedLibraryLoaders,
            ClassLoader[] sharedLibraryLoadersAfter,
            boolean isTrusted) {
        this.dexPath = dexPath;
        this.librarySearchPath = librarySearchPath;
        // This stub ignores sharedLibraryLoaders and isTrusted, and asks parent first; Android's
        // findClass searches only the shared library loaders and its own dex path.
        this.delegate = new JarLoader(toUrls(dexPath), parent);
    }

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // loadClass (not findClass) so a second lookup returns the already-defined class
        // instead of hitting "duplicate class definition".
        return delegate.loadClass(name);
    }

    @Implementation
    protected URL findResource(String name) {
        return delegate.findResource(name);
    }

    @Implementation
    protected Enumeration<URL> findResources(String name) throws IOException {
        return delegate.findResources(name);
    }

    @Implementation
    public void addDexPath(String dexPath) {
        for (URL url : toUrls(dexPath)) {
            delegate.add(url);
        }
        this.dexPath = this.dexPath == null ? dexPath : this.dexPath + File.pathSeparator + dexPath;
    }

    @Implementation
    public String findLibrary(String name) {
        // Unlike Android, this stub searches no system library directories.
        if (librarySearchPath == null) {
            return null;
        }
        String fileName = System.mapLibraryName(name);
        for (String dir : librarySearchPath.split(File.pathSeparator)) {
            File f = new File(dir, fileName);
            if (f.isFile()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    @Implementation
    public String getLdLibraryPath() {
        return librarySearchPath == null ? "" : librarySearchPath;
    }

    @Implementation
    @Override
    public String toString() {
        return "ShadowBaseDexClassLoader[dexPath=" + dexPath + "]";
    }

    private static URL[] toUrls(String path) {
        List<URL> urls = new ArrayList<>();
        if (path != null) {
            for (String p : path.split(File.pathSeparator)) {
                if (p.isEmpty()) {
                    continue;
                }
                try {
                    urls.add(new File(p).toURI().toURL());
                } catch (MalformedURLException e) {
                    throw new IllegalArgumentException(p, e);
                }
            }
        }
        return urls.toArray(new URL[0]);
    }
}

