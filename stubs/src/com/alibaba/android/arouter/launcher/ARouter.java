// Stand-in for ARouter's launcher (arouter-api), which reads a route table generated into the APK's dex files; none exist here, so routes are read from the @Route annotations of the manifest's activities.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Paths map to activities by their @Route(path). @Route and @Autowired are kept in the class files
 * only (retention CLASS), so they are read from the class file bytes rather than by reflection.
 */
public final class ARouter {
    private static final String ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;";
    private static final String AUTOWIRED = "Lcom/alibaba/android/arouter/facade/annotation/Autowired;";

    private static volatile ARouter instance;

    private final Application app;
    private final Map<String, Class<?>> routes = new HashMap<>();

    private ARouter(Application app) {
        this.app = app;
    }

    public static synchronized void init(Application application) {
        ARouter router = new ARouter(application);
        try {
            PackageInfo info = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    ClassAnnotations annotations = router.read(activity.name);
                    String path = annotations == null ? null : annotations.classValues.get("path");
                    if (path != null && !path.isEmpty()) {
                        router.routes.put(path, Class.forName(activity.name));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.e("ARouter", "ARouter init failed", e);
        }
        instance = router;
    }

    public static ARouter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ARouter::Init::Invoke init(context) first!");
        }
        return instance;
    }

    public Postcard build(String path) {
        return new Postcard(path, routes.get(path));
    }

    /** Fills the activity's own @Autowired fields (the app's are Strings) from its intent extras. */
    public void inject(Object thiz) {
        Bundle extras = ((Activity) thiz).getIntent().getExtras();
        ClassAnnotations annotations = read(thiz.getClass().getName());
        if (extras == null || annotations == null) {
            return;
        }
        for (Map.Entry<String, String> entry : annotations.autowiredFields.entrySet()) {
            String key = entry.getValue().isEmpty() ? entry.getKey() : entry.getValue();
            Object value = extras.get(key);
            try {
                Field field = thiz.getClass().getDeclaredField(entry.getKey());
                // A field is set only when its declared type accepts the extra's object, so a
                // primitive int field given an Integer extra stays unchanged. Only fields declared
                // on the class itself are read. ARouter's generated injectors instead read typed
                // extras, such as ints, into such fields.
                if (field.getType().isInstance(value)) {
                    field.setAccessible(true);
                    field.set(thiz, value);
                }
            } catch (ReflectiveOperationException e) {
                Log.e("ARouter", "Autowired field " + entry.getKey() + " could not be set", e);
            }
        }
    }

    private ClassAnnotations read(String className) {
        try (InputStream in = app.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
            return in == null ? null : new ClassAnnotations(new DataInputStream(in));
        } catch (IOException e) {
            Log.e("ARouter", "Could not read " + className, e);
            return null;
        }
    }

    /** The @Route values of a class file and its @Autowired fields (field name -> annotation name). */
    private static final class ClassAnnotations {
        final Map<String, String> classValues = new HashMap<>();
        final Map<String, String> autowiredFields = new HashMap<>();
        private String[] utf8;

        ClassAnnotations(DataInputStream in) throws IOException {
            in.readInt();
            in.readUnsignedShort();
            in.readUnsignedShort();
            readConstantPool(in);
            in.readUnsignedShort();
            in.readUnsignedShort();
            in.readUnsignedShort();
            skip(in, 2 * in.readUnsignedShort());
            int fields = in.readUnsignedShort();
            for (int i = 0; i < fields; i++) {
                in.readUnsignedShort();
                String name = utf8[in.readUnsignedShort()];
                in.readUnsignedShort();
                Map<String, String> values = new HashMap<>();
                if (readAttributes(in, AUTOWIRED, values)) {
                    autowiredFields.put(name, values.containsKey("name") ? values.get("name") : "");
                }
            }
            int methods = in.readUnsignedShort();
            for (int i = 0; i < methods; i++) {
                skip(in, 6);
                readAttributes(in, null, null);
            }
            readAttributes(in, ROUTE, classValues);
        }

        private void readConstantPool(DataInputStream in) throws IOException {
            int count = in.readUnsignedShort();
            utf8 = new String[count];
            for (int i = 1; i < count; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                    case 1: utf8[i] = in.readUTF(); break;
                    case 7: case 8: case 16: case 19: case 20: skip(in, 2); break;
                    case 15: skip(in, 3); break;
                    case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: skip(in, 4); break;
                    case 5: case 6: skip(in, 8); i++; break;
                    default: throw new IOException("Unknown constant pool tag " + tag);
                }
            }
        }

        /** Reads an attribute table; true when it holds an invisible annotation of the wanted type. */
        private boolean readAttributes(DataInputStream in, String wanted, Map<String, String> values) throws IOException {
            boolean found = false;
            int count = in.readUnsignedShort();
            for (int i = 0; i < count; i++) {
                String name = utf8[in.readUnsignedShort()];
                int length = in.readInt();
                if (wanted != null && "RuntimeInvisibleAnnotations".equals(name)) {
                    int annotations = in.readUnsignedShort();
                    for (int a = 0; a < annotations; a++) {
                        boolean match = wanted.equals(utf8[in.readUnsignedShort()]);
                        readPairs(in, match ? values : null);
                        found |= match;
                    }
                } else {
                    skip(in, length);
                }
            }
            return found;
        }

        private void readPairs(DataInputStream in, Map<String, String> values) throws IOException {
            int pairs = in.readUnsignedShort();
            for (int p = 0; p < pairs; p++) {
                String name = utf8[in.readUnsignedShort()];
                readElement(in, name, values);
            }
        }

        private void readElement(DataInputStream in, String name, Map<String, String> values) throws IOException {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 's':
                    String value = utf8[in.readUnsignedShort()];
                    if (values != null) {
                        values.put(name, value);
                    }
                    break;
                case 'e': skip(in, 4); break;
                case '@': in.readUnsignedShort(); readPairs(in, null); break;
                case '[':
                    int n = in.readUnsignedShort();
                    for (int i = 0; i < n; i++) {
                        readElement(in, name, null);
                    }
                    break;
                default: skip(in, 2); break;
            }
        }

        private static void skip(DataInputStream in, int n) throws IOException {
            in.readFully(new byte[n]);
        }
    }
}
