/*
 * Runs each test class through a BlockJUnit4ClassRunner built on a second copy of that class, and
 * forwards both getDescription and run to it. The loader is built on the first constructor call
 * and then reused by every later test class, so emulator setup happens only once.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs a test class the way MicroEmulator runs a MIDlet: the default device is set up headless
 * once for the JVM, with record stores in memory, and the test class with the game's classes is
 * loaded through one MIDletClassLoader, which rewrites their resource calls as the host does.
 */
public final class MIDletRunner extends Runner {

    /**
     * Stays null until loader() has finished every setup step. If setup throws, the field stays
     * null and the next call starts over.
     */
    private static ClassLoader loader;

    private final Runner delegate;

    public MIDletRunner(Class<?> testClass) throws InitializationError {
        try {
            // The class JUnit passes in came from the ordinary loader. It is loaded again by name
            // so that the test and the game classes it uses all come from the MIDlet loader.
            delegate = new BlockJUnit4ClassRunner(loader().loadClass(testClass.getName()));
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    public Description getDescription() {
        return delegate.getDescription();
    }

    public void run(RunNotifier notifier) {
        delegate.run(notifier);
    }

    /**
     * Synchronized so that runners built at the same time share one emulator setup and one loader.
     */
    private static synchronized ClassLoader loader() throws Exception {
        if (loader != null) {
            return loader;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            // Resources are looked up beside the class of the MIDlet currently running.
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            // Returning false means the emulator never opens a platform request.
            public boolean platformRequest(String url) {
                return false;
            }
        };
        // "--rms memory" keeps record stores in memory, so saves written by one test can still be
        // read by the next test in the same JVM.
        new Common(context).initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
        // These paths are relative to the working directory, so tests have to run from the project
        // root after compiling both source sets.
        config.addAppClassPath("target/classes");
        config.addAppClassPath("target/test-classes");
        MIDletClassLoader midletLoader = new MIDletClassLoader(MIDletRunner.class.getClassLoader()) {
            // The listed names load from the parent loader. That way the JUnit annotations and
            // classes the reloaded test sees are the same Class objects JUnit uses, and @Test and
            // @RunWith are still recognised. The last prefix also covers the runner's own nested
            // classes.
            public boolean classLoadByParent(String name) {
                return super.classLoadByParent(name) || name.startsWith("org.junit.")
                        || name.startsWith("junit.") || name.startsWith("org.hamcrest.")
                        || name.startsWith("org.microemu.") || name.startsWith("jdk.")
                        || name.startsWith("sun.") || name.startsWith(MIDletRunner.class.getName());
            }
        };
        midletLoader.configure(config, false);
        // Points MicroEmulator's resource loading at the same loader the classes come from.
        MIDletResourceLoader.classLoader = midletLoader;
        loader = midletLoader;
        return loader;
    }
}
