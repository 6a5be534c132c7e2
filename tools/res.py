#!/usr/bin/env python3
# Run by Maven in generate-sources, from the project root: unpacks the AARs that
# maven-dependency-plugin copied to target/aar, links the app's and the libraries'
# res with Debian's aapt (an R for each package) and tells Robolectric where they are.
import os, re, shutil, subprocess, zipfile

T = os.path.abspath('target')
X = T + '/aar/x'
shutil.rmtree(X, ignore_errors=True)
shutil.rmtree(T + '/generated-sources/r', ignore_errors=True)
os.makedirs(T + '/generated-sources/r')


def styleable(m):
    # an attr once per styleable, and android: attrs without format=
    seen = set()

    def attr(a):
        name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
        if name in seen:
            return ''
        seen.add(name)
        return re.sub(r'\s+format="[^"]*"', '', a.group(0)) if name.startswith('android:') else a.group(0)
    return re.sub(r'<attr\b[^>]*/>', attr, m.group(0))


def fix(d):
    # aapt v1 is stricter than the libraries' own build tools
    for folder in os.listdir(d):
        v = re.search(r'-v(\d+)$', folder)
        if v and int(v.group(1)) >= 30:  # names that API 29 lacks
            shutil.rmtree(f'{d}/{folder}')
            continue
        for name in os.listdir(f'{d}/{folder}'):
            f = f'{d}/{folder}/{name}'
            if not name.endswith('.xml'):
                continue
            s = open(f, encoding='utf-8').read()
            if folder.startswith('values'):
                s = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', s)
                s = re.sub(r'<dimen (name="[^"]*")>([\d.]+%)</dimen>', r'<item \1 type="dimen" format="fraction">\2</item>', s)
                s = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, s, flags=re.S)
            else:
                s = s.replace('"@id/', '"@+id/')
            open(f, 'w', encoding='utf-8').write(s)


res, pkgs = [], []
for kind, out in (('main', 'classes'), ('test', 'test-classes')):
    for aar in sorted(os.listdir(f'{T}/aar/{kind}')):
        d = f'{X}/{aar[:-4]}'
        zipfile.ZipFile(f'{T}/aar/{kind}/{aar}').extractall(d)
        libs = os.listdir(d + '/libs') if os.path.isdir(d + '/libs') else []
        for j in ['classes.jar'] + ['libs/' + j for j in libs]:
            zipfile.ZipFile(f'{d}/{j}').extractall(f'{T}/{out}')
        if kind == 'test':
            continue
        if os.path.isdir(d + '/res'):
            fix(d + '/res')
            res += ['-S', d + '/res']
        pkg = re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml').read()).group(1)
        # androidx.cardview's R.java is in src/main/java
        if os.path.getsize(d + '/R.txt') and pkg != 'androidx.cardview':
            pkgs.append(pkg)

assets = ['-A', 'src/main/assets'] if os.path.isdir('src/main/assets') else []
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
                '-M', 'src/main/AndroidManifest.xml', '-I', '/usr/share/android-framework-res/framework-res.apk',
                '-S', 'src/main/res', *res, *assets, '--extra-packages', ':'.join(pkgs),
                '-J', T + '/generated-sources/r', '-F', T + '/resources.ap_'], check=True)

os.makedirs(T + '/test-classes/com/android/tools', exist_ok=True)
with open(T + '/test-classes/com/android/tools/test_config.properties', 'w') as f:
    f.write(f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
            f'android_resource_apk={T}/resources.ap_\n'
            'android_custom_package=com.wm.taxidriver\n')
