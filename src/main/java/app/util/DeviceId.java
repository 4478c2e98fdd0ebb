/*
 * Returns a device identifier, trying the Android ID first, then the build serial, and finally a
 * random UUID kept in an app-private file. The first value found is stored in a static cache and
 * returned by later calls. Only the file fallback runs under a lock on the class, and readFile
 * loads the stored UUID back as text.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class DeviceId
{
    /**
     * UUID text read from INSTALL_ID, set under the class lock so the file is read once per
     * process after a successful read.
     */
    private static String installIdCache;

    private static String deviceIdCache;

    public static String getDeviceId(Context context)
    {
        if (deviceIdCache == null)
        {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Check android id for null or a known bad one
            if (androidId == null || androidId.equals("") || androidId.equalsIgnoreCase("9774d56d682e549c"))
            {
                // A missing, empty or rejected Android ID falls back to Build.SERIAL, which is
                // used as is when it is non-empty.
                String serialId = Build.SERIAL;

                if (serialId == null || serialId.equals(""))
                {
                    synchronized (DeviceId.class)
                    {
                        if (installIdCache == null)
                        {
                            File file = new File(context.getFilesDir(), "INSTALL_ID");

                            try
                            {
                                // The UUID is written only when the file is absent, so the same
                                // value survives restarts and is read back below.
                                if (!file.exists())
                                {
                                    FileOutputStream out = new FileOutputStream(file);
                                    try
                                    {
                                        out.write(UUID.randomUUID().toString().getBytes());
                                        out.close();
                                    }
                                    catch (IOException e)
                                    {
                                        try
                                        {
                                            out.close();
                                        }
                                        catch (IOException ignored)
                                        {
                                        }
                                        // A failed write removes the partial file, so a later call
                                        // generates a fresh UUID instead of reading a truncated
                                        // one.
                                        file.delete();
                                        throw e;
                                    }
                                }

                                installIdCache = readFile(file);
                            }
                            catch (Exception e)
                            {
                                // Any failure leaves both caches null and reaches the caller as an
                                // unchecked exception, so the next call tries again.
                                throw new RuntimeException(e);
                            }
                        }

                        deviceIdCache = installIdCache;
                    }
                }
                else
                {
                    deviceIdCache = serialId;
                }
            }
            else
            {
                deviceIdCache = androidId;
            }
        }

        return deviceIdCache;
    }

    private static String readFile(File file) throws IOException
    {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decoding uses the platform default charset, matching getBytes() on the write side, so
        // the UUID text round-trips.
        return new String(bytes);
    }
}
