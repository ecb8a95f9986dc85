#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin after the AARs are unpacked).

1. Unpacks the AARs that Maven copied and puts every AAR's classes.jar (and libs/*.jar) into target/classes, which is on both class paths.
2. Copies each AAR's res/ with the rewrites Debian's aapt1 needs (see README, "Build").
3. Writes public.xml from the committed R.java files, so their ids keep their values.
4. Runs aapt: resources.ap_ for Robolectric and the R classes of the libraries (compiled here).
5. Writes com/android/tools/test_config.properties, where Robolectric finds the app, and the
   copy of the sources that kapt reads.

Usage: python3 tools/android_res.py [build directory, default target]
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "target"))
AARS = os.path.join(BUILD, "aars")
CLASSES = os.path.join(BUILD, "classes")
WORK = os.path.join(BUILD, "android-res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src/main/res")
ASSETS = os.path.join(ROOT, "src/main/assets")
JAVA = os.path.join(ROOT, "src/main/java")
# R classes committed with the sources: they are compiled from there and never regenerated.
COMMITTED_R = ["com/melretor/cnccontrol/R.java", "androidx/recyclerview/R.java",
               "androidx/lifecycle/runtime/R.java"]


def unpack_classes(aar):
    jars = [os.path.join(aar, "classes.jar")]
    libs = os.path.join(aar, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(CLASSES, [n for n in z.namelist() if n != "META-INF/MANIFEST.MF"])


def too_new(folder):
    m = re.search(r"-v(\d+)$", folder)
    return m is not None and int(m.group(1)) >= 30


def rewrite_values(text, macros):
    text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    return text


def copy_res(src, dst, macros):
    for folder in sorted(os.listdir(src)):
        if too_new(folder):
            continue
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            os.makedirs(os.path.join(dst, folder), exist_ok=True)
            if not name.endswith(".xml"):
                shutil.copy(path, os.path.join(dst, folder, name))
                continue
            text = open(path, encoding="utf-8").read()
            text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
            text = text.replace('"@id/', '"@+id/')
            if folder.startswith("values"):
                text = rewrite_values(text, macros)
            open(os.path.join(dst, folder, name), "w", encoding="utf-8").write(text)


def read_macros(res):
    macros = {}
    for folder in os.listdir(res):
        if folder.startswith("values"):
            for name in os.listdir(os.path.join(res, folder)):
                text = open(os.path.join(res, folder, name), encoding="utf-8").read()
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
                    macros[m.group(1)] = m.group(2).strip()
    return macros


def committed_ids():
    """(type, name, id) of every field in the committed R classes, attrs and styleables aside."""
    out = []
    for rel in COMMITTED_R:
        text = open(os.path.join(JAVA, rel), encoding="utf-8").read()
        for cls in re.finditer(r"static final class (\w+) \{(.*?)\n  \}", text, re.S):
            if cls.group(1) == "styleable":
                continue
            for f in re.finditer(r"public static int (\w+) = (0x[0-9a-f]+);", cls.group(2)):
                out.append((cls.group(1), f.group(1), f.group(2)))
    return out


TYPES = {"anim", "animator", "array", "attr", "bool", "color", "dimen", "drawable", "font",
         "fraction", "id", "integer", "interpolator", "layout", "menu", "mipmap", "plurals", "raw",
         "string", "style", "transition", "xml"}


def defined_resources(res_dirs):
    """(type, name) of every resource the given res folders define (files and values entries)."""
    found = set()
    for res in res_dirs:
        for folder in os.listdir(res):
            kind = folder.split("-")[0]
            for name in os.listdir(os.path.join(res, folder)):
                if kind != "values":
                    found.add((kind, name.split(".")[0]))
                    continue
                text = open(os.path.join(res, folder, name), encoding="utf-8").read()
                for m in re.finditer(r'<([\w-]+)((?:\s+[\w:]+="[^"]*")*)\s*/?>', text):
                    attrs = dict(re.findall(r'([\w:]+)="([^"]*)"', m.group(2)))
                    kind2 = attrs.get("type") if m.group(1) == "item" else m.group(1)
                    kind2 = "array" if kind2 and kind2.endswith("-array") else kind2
                    if kind2 in TYPES and "name" in attrs and not attrs["name"].startswith("android:"):
                        found.add((kind2, attrs["name"]))
    return found


def write_public(path, res_dirs):
    """Pins the committed ids, and every other type to a slot of its own after attr's.

    aapt1 needs attr as the first type; the committed androidx.recyclerview.R has attr at 0x03,
    so slots 0x01 and 0x02 stay empty and each type keeps the byte the committed R classes give it.
    """
    defined = defined_resources(res_dirs)
    pins = [(k, n, i) for k, n, i in committed_ids() if k == "id" or (k, n) in defined
            or k == "style" and (k, n) in {(k2, n2.replace(".", "_")) for k2, n2 in defined}]
    text = open(os.path.join(JAVA, "androidx/recyclerview/R.java"), encoding="utf-8").read()
    attrs = re.search(r"class attr \{(.*?)\n  \}", text, re.S).group(1)
    pins += [("attr", n, i) for n, i in re.findall(r"public static int (\w+) = (0x[0-9a-f]+);", attrs)]
    slots = {k: int(i[4:6], 16) for k, _, i in pins}
    free = (s for s in range(4, 0x7f) if s not in slots.values())
    for kind in sorted({k for k, _ in defined} - set(slots)):
        name = min(n for k, n in defined if k == kind)
        pins.append((kind, name, "0x7f%02x0000" % next(free)))
    dotted = {(k, n.replace(".", "_")): n for k, n in defined if k == "style"}
    lines, seen = ["<resources>"], set()
    for kind, name, rid in pins:
        if (kind, name) in seen:
            continue
        seen.add((kind, name))
        if kind == "id":
            lines.append(f'  <item type="id" name="{name}"/>')
        name = dotted.get((kind, name), name)
        lines.append(f'  <public type="{kind}" name="{name}" id="{rid}"/>')
    lines.append("</resources>")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w", encoding="utf-8").write("\n".join(lines) + "\n")


def main():
    shutil.rmtree(WORK, ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    lib_dirs, packages = [], []
    for aar in sorted(f[:-4] for f in os.listdir(AARS) if f.endswith(".aar")):
        base = os.path.join(WORK, "aars", aar)
        with zipfile.ZipFile(os.path.join(AARS, aar + ".aar")) as z:
            z.extractall(base)
        unpack_classes(base)
        manifest = open(os.path.join(base, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(base, "res")
        if os.path.isdir(res) and os.listdir(res):
            dst = os.path.join(WORK, "libs", aar)
            copy_res(res, dst, read_macros(res))
            lib_dirs.append(dst)
        if package not in packages:
            packages.append(package)
    keep = {"com.melretor.cnccontrol", "androidx.recyclerview", "androidx.lifecycle.runtime"}
    packages = [p for p in packages if p not in keep]
    public_dir = os.path.join(WORK, "public")
    write_public(os.path.join(public_dir, "values", "public.xml"),
                 ([APP_RES] if os.path.isdir(APP_RES) else []) + lib_dirs)
    gen = os.path.join(WORK, "gen")
    os.makedirs(gen)
    # framework-res.apk is API 29: aapt gets the manifest without the API 31 attribute (Robolectric
    # reads the manifest itself, whole).
    manifest = os.path.join(WORK, "AndroidManifest.xml")
    text = open(MANIFEST, encoding="utf-8").read()
    open(manifest, "w", encoding="utf-8").write(re.sub(r'\s+android:dataExtractionRules="[^"]*"', "", text))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", manifest, "-I", FRAMEWORK, "-F", os.path.join(BUILD, "resources.ap_"), "-J", gen,
           "--custom-package", packages[0], "--extra-packages", ":".join(packages[1:]),
           "-S", public_dir]
    if os.path.isdir(APP_RES):
        cmd += ["-S", APP_RES]
    for d in lib_dirs:
        cmd += ["-S", d]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    subprocess.run(cmd, check=True)
    sources = [os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs if f.endswith(".java")]
    subprocess.run(["javac", "-nowarn", "-d", CLASSES, "--release", "17"] + sources, check=True)
    # kapt reads the sources from a copy without the committed SetupDao_Impl.java: Room writes its
    # own there, and two classes of one name stop kapt. javac compiles the committed one later.
    kapt_src = os.path.join(BUILD, "kapt-sources")
    shutil.rmtree(kapt_src, ignore_errors=True)
    shutil.copytree(JAVA, kapt_src, ignore=shutil.ignore_patterns("SetupDao_Impl.java"))
    config = os.path.join(CLASSES, "com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w", encoding="utf-8") as out:
        out.write(f"android_resource_apk={os.path.join(BUILD, 'resources.ap_')}\n")
        out.write(f"android_merged_manifest={MANIFEST}\n")
        out.write(f"android_merged_assets={ASSETS}\n")
        out.write("android_custom_package=com.melretor.cnccontrol\n")


if __name__ == "__main__":
    main()
