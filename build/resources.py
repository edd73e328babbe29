#!/usr/bin/env python3
"""Build step: unpacks the AARs that Maven copied to target/aars, puts their classes on the class
path, rewrites their resources for Debian's aapt (Android 10), links the app's and the libraries'
resources into R.java and a resources apk, and writes Robolectric's test_config.properties."""
import glob
import os
import re
import shutil
import subprocess
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
AARS = os.path.join(TARGET, 'aars')
UNPACKED = os.path.join(TARGET, 'aar')
CLASSES = os.path.join(TARGET, 'classes')
TEST_CLASSES = os.path.join(TARGET, 'test-classes')
GENERATED_R = os.path.join(TARGET, 'generated-sources', 'r')
RESOURCES_APK = os.path.join(TARGET, 'resources.apk')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.server.auditor.ssh.client'
L_STAR = '0x01010647'
TEST_AARS = ('monitor-', 'espresso-')


def unpack(aar):
    name = os.path.basename(aar)[:-len('.aar')]
    out = os.path.join(UNPACKED, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as archive:
            archive.extractall(out)
    classes = TEST_CLASSES if name.startswith(TEST_AARS) else CLASSES
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as archive:
                for entry in archive.namelist():
                    if not entry.startswith('META-INF/') or entry.startswith('META-INF/services/') or entry.endswith('.kotlin_module'):
                        archive.extract(entry, classes)
    return name, out


def qualifier_version(folder):
    match = re.search(r'-v(\d+)$', folder)
    return int(match.group(1)) if match else 0


def rewrite_values(text, macros):
    text = re.sub(r'<macro name="([^"]+)">(.*?)</macro>\s*', '', text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr (?:format="[^"]*" )?name="(android:\w+)"(?: format="[^"]*")?\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                  r'<item name="\1" type="fraction">\2</item>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)

    def dedupe(match):
        seen = set()
        lines = []
        for line in match.group(0).split('\n'):
            attr = re.search(r'<attr name="([^"]+)"', line)
            if attr and attr.group(1) in seen and line.strip().endswith('/>'):
                continue
            if attr:
                seen.add(attr.group(1))
            lines.append(line)
        return '\n'.join(lines)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)


def rewrite_res(name, res):
    out = os.path.join(TARGET, 'aar-res', name)
    if os.path.isdir(out):
        shutil.rmtree(out)
    macros, ids, fractions = {}, set(), set()
    for values in glob.glob(os.path.join(res, 'values*', '*.xml')):
        with open(values, encoding='utf-8') as handle:
            for macro in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', handle.read(), re.S):
                macros[macro.group(1)] = macro.group(2).strip()
            handle.seek(0)
            fractions.update(re.findall(r'<dimen name="([^"]+)">[\d.]+%</dimen>', handle.read()))
    for folder in os.listdir(res):
        if qualifier_version(folder) >= 30:
            continue
        for path in glob.glob(os.path.join(res, folder, '*')):
            dest = os.path.join(out, folder, os.path.basename(path))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            if not path.endswith('.xml'):
                shutil.copy(path, dest)
                continue
            with open(path, encoding='utf-8') as handle:
                text = handle.read()
            text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
            for _ in range(3):
                text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            text = re.sub(r'@dimen/([\w.]+)',
                          lambda m: '@fraction/' + m.group(1) if m.group(1) in fractions else m.group(0), text)
            ids.update(re.findall(r'@\+id/([\w.]+)', text))
            if folder.startswith('values'):
                text = rewrite_values(text, macros)
            with open(dest, 'w', encoding='utf-8') as handle:
                handle.write(text)
    os.makedirs(os.path.join(out, 'values'), exist_ok=True)
    with open(os.path.join(out, 'values', 'layout_ids.xml'), 'w', encoding='utf-8') as handle:
        handle.write('<resources>\n%s</resources>\n'
                     % ''.join('    <item type="id" name="%s"/>\n' % name for name in sorted(ids)))
    return out


def put_back_l_star(styleables):
    """aapt 10 doesn't know android:lStar; core reads it through R.styleable.X_android_lStar."""
    for r_java in glob.glob(os.path.join(GENERATED_R, '**', 'R.java'), recursive=True):
        with open(r_java, encoding='utf-8') as handle:
            text = handle.read()
        for styleable in styleables:
            array = re.search(r'(public static final int\[\] %s = \{)([^}]*)(\};)' % styleable, text)
            if not array or L_STAR in array.group(2):
                continue
            ids = [value.strip() for value in array.group(2).split(',') if value.strip()]
            position = len([value for value in ids if int(value, 16) < int(L_STAR, 16)])
            ids.insert(position, L_STAR)
            text = text[:array.start()] + array.group(1) + ' ' + ', '.join(ids) + ' ' + array.group(3) \
                + text[array.end():]

            def shift(match):
                index = int(match.group(2))
                return '%s%d;' % (match.group(1), index + 1 if index >= position else index)
            text = re.sub(r'(public static final int %s_\w+ = )(\d+);' % styleable, shift, text)
            text = text.replace(array.group(1), 'public static final int %s_android_lStar = %d;\n        %s'
                                % (styleable, position, array.group(1)), 1)
        with open(r_java, 'w', encoding='utf-8') as handle:
            handle.write(text)


def pin_view_ids():
    """The ids that the app's resources declare keep their ViewIds values."""
    with open(os.path.join(BASE, 'src', 'main', 'java', *PACKAGE.split('.'), 'ViewIds.java'), encoding='utf-8') as handle:
        view_ids = dict(re.findall(r'int (\w+) = (\d+);', handle.read()))
    declared = set()
    for path in glob.glob(os.path.join(BASE, 'src', 'main', 'res', '*', '*.xml')):
        with open(path, encoding='utf-8') as handle:
            text = handle.read()
        declared.update(re.findall(r'@\+id/(\w+)', text))
        declared.update(re.findall(r'<item type="id" name="(\w+)"', text))
    out = os.path.join(TARGET, 'public-res', 'values')
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'public.xml'), 'w', encoding='utf-8') as handle:
        handle.write('<resources>\n%s</resources>\n' % ''.join(
            '    <item type="id" name="%s"/>\n    <public type="id" name="%s" id="0x%08x"/>\n'
            % (name, name, int(view_ids[name]))
            for name in sorted(declared) if name in view_ids))
    return os.path.dirname(out)


def main():
    # The build copies the sources that compile into target/build-src after this step: start it anew,
    # so that a file put back on the exclude list doesn't compile from an old copy.
    shutil.rmtree(os.path.join(TARGET, 'build-src'), ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(TEST_CLASSES, exist_ok=True)
    res_dirs, packages, l_star = [], [], set()
    for aar in sorted(glob.glob(os.path.join(AARS, '*.aar'))):
        name, out = unpack(aar)
        if name.startswith(TEST_AARS):
            continue
        r_txt = os.path.join(out, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as handle:
                packages.append(re.search(r'package="([^"]+)"', handle.read()).group(1))
            with open(r_txt, encoding='utf-8') as handle:
                l_star.update(re.findall(r'int styleable (\w+)_android_lStar ', handle.read()))
        if os.path.isdir(os.path.join(out, 'res')) and os.listdir(os.path.join(out, 'res')):
            res_dirs.append(rewrite_res(name, os.path.join(out, 'res')))
    if os.path.isdir(GENERATED_R):
        shutil.rmtree(GENERATED_R)
    os.makedirs(GENERATED_R)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '--extra-packages', ':'.join(sorted(set(packages) - {PACKAGE})),
               '-M', MANIFEST, '-S', os.path.join(BASE, 'src', 'main', 'res'), '-S', pin_view_ids()]
    for res in res_dirs:
        command += ['-S', res]
    assets = os.path.join(BASE, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    command += ['-I', FRAMEWORK, '-J', GENERATED_R, '-F', RESOURCES_APK]
    subprocess.run(command, check=True)
    put_back_l_star(sorted(l_star))
    config = os.path.join(TEST_CLASSES, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as handle:
        handle.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                     % (MANIFEST, RESOURCES_APK, PACKAGE))


if __name__ == '__main__':
    main()
