/*
 * Robolectric shadow of android.net.VpnService.Builder. It stands for the device's tun interface,
 * which Robolectric cannot create (the real establish() gives null there): it records what the
 * VPN service asks for (session, addresses, routes, DNS servers, disallowed applications) and
 * establish() returns a descriptor opened on /dev/null. No packets flow through it.
 */
package standin;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    private static volatile ShadowVpnServiceBuilder lastBuilder;

    @RealObject
    private VpnService.Builder realBuilder;

    private volatile String session;
    private volatile boolean established;
    private final List<String> addresses = Collections.synchronizedList(new ArrayList<>());
    private final List<String> routes = Collections.synchronizedList(new ArrayList<>());
    private final List<String> dnsServers = Collections.synchronizedList(new ArrayList<>());
    private final List<String> disallowedApplications = Collections.synchronizedList(new ArrayList<>());

    /**
     * The builder the app used last (any recorded call makes a builder the last one), or null.
     */
    public static ShadowVpnServiceBuilder getLastBuilder() {
        return lastBuilder;
    }

    @Resetter
    public static void reset() {
        lastBuilder = null;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        lastBuilder = this;
        this.session = session;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAddress(InetAddress address, int prefixLength) {
        lastBuilder = this;
        addresses.add(address.getHostAddress() + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(InetAddress address, int prefixLength) {
        lastBuilder = this;
        routes.add(address.getHostAddress() + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(InetAddress address) {
        lastBuilder = this;
        dnsServers.add(address.getHostAddress());
        return realBuilder;
    }

    /**
     * Like the device, refuses a package that is not installed.
     */
    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        lastBuilder = this;
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        disallowedApplications.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws FileNotFoundException {
        lastBuilder = this;
        established = true;
        return ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE);
    }

    public String getSession() {
        return session;
    }

    /**
     * Addresses and routes as "address/prefixLength".
     */
    public List<String> getAddresses() {
        return new ArrayList<>(addresses);
    }

    public List<String> getRoutes() {
        return new ArrayList<>(routes);
    }

    public List<String> getDnsServers() {
        return new ArrayList<>(dnsServers);
    }

    public List<String> getDisallowedApplications() {
        return new ArrayList<>(disallowedApplications);
    }

    public boolean isEstablished() {
        return established;
    }
}
