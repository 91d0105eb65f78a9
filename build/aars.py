#!/usr/bin/env python3
"""Build step (run by Maven in generate-resources): puts the AARs on the class path and makes R.

Maven copies every AAR into target/aars. For each one this unzips classes.jar (and libs/*.jar) into
target/classes (test-only AARs into target/test-classes), gathers its res/ and manifest package, then
links the app's res with all of them through Debian's aapt against Debian's framework-res.apk, compiles
the R classes into target/classes and writes Robolectric's test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
TARGET = os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
TEST_ONLY = ('monitor-', 'espresso-idling-resource-')
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'


def unzip_classes(aar, out):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                jar = os.path.join(TARGET, 'aar-jars', os.path.basename(aar) + '-' + name.replace('/', '_'))
                os.makedirs(os.path.dirname(jar), exist_ok=True)
                with open(jar, 'wb') as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar) as cj:
                    for entry in cj.namelist():
                        if entry.endswith('/') or entry.startswith('META-INF/'):
                            continue
                        dest = os.path.join(out, entry)
                        os.makedirs(os.path.dirname(dest), exist_ok=True)
                        with open(dest, 'wb') as f:
                            f.write(cj.read(entry))


def extract_res(aar, out):
    """Returns (package, res dir or None)."""
    with zipfile.ZipFile(aar) as z:
        package = ET.fromstring(z.read('AndroidManifest.xml')).get('package')
        names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not names:
            return package, None
        for name in names:
            dest = os.path.join(out, name)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, 'wb') as f:
                f.write(z.read(name))
    return package, os.path.join(out, 'res')


def values_files(res):
    return glob.glob(os.path.join(res, 'values*', '*.xml'))


def fix_aapt2_ids(res):
    # aapt1 knows <item type="id" name="x"/> only, not aapt2's <id name="x"/>.
    for path in values_files(res):
        text = open(path, encoding='utf-8').read()
        fixed = re.sub(r'<id\s+name=', '<item type="id" name=', text)
        if fixed != text:
            open(path, 'w', encoding='utf-8').write(fixed)


def attr_names(res):
    names = set()
    for path in values_files(res):
        try:
            root = ET.parse(path).getroot()
        except ET.ParseError:
            continue
        for el in root.iter('attr'):
            if el.get('format') or len(el):
                names.add(el.get('name'))
    return names


def strip_attrs(res, defined):
    # An attr already defined by an earlier res keeps only its name here; a top-level one goes.
    for path in values_files(res):
        tree = ET.parse(path)
        root = tree.getroot()
        changed = False
        for el in list(root):
            if el.tag == 'attr' and el.get('name') in defined:
                root.remove(el)
                changed = True
        for styleable in root.iter('declare-styleable'):
            for el in styleable.findall('attr'):
                if el.get('name') in defined and (el.get('format') or len(el)):
                    for k in list(el.attrib):
                        if k != 'name':
                            del el.attrib[k]
                    for child in list(el):
                        el.remove(child)
                    changed = True
        if changed:
            tree.write(path, encoding='utf-8', xml_declaration=True)


def main():
    aars = sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar')))
    res_root = os.path.join(TARGET, 'aar-res')
    shutil.rmtree(res_root, ignore_errors=True)
    groups = {'androidx': [], 'support': [], 'other': []}
    packages = []
    for aar in aars:
        base = os.path.basename(aar)
        unzip_classes(aar, os.path.join(TARGET, 'test-classes' if base.startswith(TEST_ONLY) else 'classes'))
        if base.startswith(TEST_ONLY):
            continue
        package, res = extract_res(aar, os.path.join(res_root, base[:-4]))
        if res is None:
            continue
        packages.append(package)
        if package.startswith('androidx.'):
            groups['androidx'].append(res)
        elif package.startswith('android.'):
            groups['support'].append(res)
        else:
            groups['other'].append(res)
    defined = set()
    for res in groups['androidx']:
        fix_aapt2_ids(res)
        defined |= attr_names(res)
    for res in groups['support'] + groups['other']:
        fix_aapt2_ids(res)
        strip_attrs(res, defined)
        defined |= attr_names(res)

    manifest = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
    app_package = ET.parse(manifest).getroot().get('package')
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, 'app.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
           '-I', FRAMEWORK, '-J', gen, '-F', apk]
    app_res = os.path.join(BASE, 'src', 'main', 'res')
    if os.path.isdir(app_res):
        cmd += ['-S', app_res]
    for res in groups['androidx'] + groups['support'] + groups['other']:
        cmd += ['-S', res]
    assets = os.path.join(BASE, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    extra = sorted(set(p for p in packages if p != app_package))
    if extra:
        cmd += ['--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)
    classes = os.path.join(TARGET, 'classes')
    sources = glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True)
    subprocess.run(['javac', '-nowarn', '--release', '17', '-d', classes] + sources, check=True)

    config = os.path.join(classes, 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_custom_package=%s\n' % app_package)


if __name__ == '__main__':
    main()
