#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks the AARs that maven-dependency-plugin listed, puts their classes into target/classes
(test-only AARs into target/test-classes), links src/main/res with the AARs' resources through
Debian's aapt against framework-res.apk, and writes the R classes and Robolectric's
test_config.properties.
"""
import os, re, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
ANDROID = os.path.join(T, "android")
AARS = os.path.join(ANDROID, "aars")
GEN = os.path.join(T, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.ixvodex.media"
# Packages the code imports R from that are the app's own resources.
APP_R_ALIASES = ["com.pelnotra.cdmusicplayer", "com.alnolor.base", "com.inmobi.ads",
                 "com.ixvodex.music.italy"]
# AAR packages whose R the code imports: each gets every symbol of the app.
FULL_R = ["com.google.android.material", "com.applovin.sdk"]


def listed(name):
    path = os.path.join(ANDROID, name)
    if not os.path.exists(path):
        return []
    with open(path) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(AARS, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        patch_res(os.path.join(out, "res"))
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith(".class") and not entry.startswith("META-INF"):
                        z.extract(entry, classes_dir)
    return out


def patch_res(res):
    """Mends, in the unpacked copy only, what aapt v1 rejects."""
    if not os.path.isdir(res):
        return
    for folder in os.listdir(res):
        for fname in os.listdir(os.path.join(res, folder)):
            if not fname.endswith(".xml"):
                continue
            path = os.path.join(res, folder, fname)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = text
            if folder.startswith("values"):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', new)

                def drop_format(m):
                    return re.sub(r'<attr(?=[^>]*name="android:)([^>]*?)\s+format="[^"]*"', r"<attr\1",
                                  re.sub(r'<attr\s+format="[^"]*"(\s+name="android:)', r"<attr\1", m.group(0)))
                new = re.sub(r"<declare-styleable.*?</declare-styleable>", drop_format, new, flags=re.S)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def read_symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { ... }'."""
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, merged, wanted, base=None):
    folder = os.path.join(GEN, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    by_type = {}
    for key in wanted:
        if key in merged:
            by_type.setdefault(key[0], []).append(key)
    lines = ["package %s;" % package, "", "public final class R%s {" % (" extends %s.R" % base if base else "")]
    for rtype in sorted(by_type):
        lines.append("  public static final class %s {" % rtype)
        for key in sorted(by_type[rtype]):
            jtype, value = merged[key]
            if jtype == "int[]":
                lines.append("    public static final int[] %s = %s;" % (key[1], value))
            else:
                lines.append("    public static final int %s = %s;" % (key[1], value))
        lines.append("  }")
    lines.append("}")
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write("\n".join(lines) + "\n")


def main():
    classes = os.path.join(T, "classes")
    test_classes = os.path.join(T, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    compile_aars = listed("aars-compile.txt")
    test_aars = [a for a in listed("aars-test.txt") if a not in compile_aars]
    unpacked = [unpack(a, classes) for a in compile_aars]
    for a in test_aars:
        unpack(a, test_classes)

    if os.path.isdir(GEN):
        shutil.rmtree(GEN)
    os.makedirs(GEN)
    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    assets = os.path.join(ROOT, "src", "main", "assets")
    apk = os.path.join(ANDROID, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-S", os.path.join(ROOT, "src", "main", "res")]
    for out in unpacked:
        if os.path.isdir(os.path.join(out, "res")):
            cmd += ["-S", os.path.join(out, "res")]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", GEN, "--output-text-symbols", ANDROID, "-F", apk]
    subprocess.run(cmd, check=True)

    # The app R is made non-final so that the alias packages can extend it.
    app_r = os.path.join(GEN, *APP_PACKAGE.split("."), "R.java")
    with open(app_r) as f:
        text = f.read()
    with open(app_r, "w") as f:
        f.write(text.replace("public final class R {", "public class R {", 1))

    merged = read_symbols(os.path.join(ANDROID, "R.txt"))
    for out in unpacked:
        rtxt = os.path.join(out, "R.txt")
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        wanted = merged if package in FULL_R else read_symbols(rtxt)
        write_r(package, merged, wanted)
    for package in APP_R_ALIASES:
        write_r(package, {}, {}, base=APP_PACKAGE)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
