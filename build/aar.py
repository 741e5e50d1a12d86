#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): the served AARs and the app's resources.

usage: aar.py BASEDIR TARGETDIR FRAMEWORK_RES_APK

1. Each AAR in TARGET/aars: its classes.jar is unpacked into TARGET/classes (so it is on the
   compile and test class path), its res/ copied to TARGET/aar-res/NAME (aapt v1 rejects the
   `<id name="x"/>` tags of some values.xml: written as `<item type="id" name="x"/>`).
   Each AAR in TARGET/test-aars (Robolectric's): its classes.jar into TARGET/test-classes.
2. The app's res/ is copied to TARGET/app-res with values/public.xml, which pins every id of
   src/main/java/com/garnelix/harmonyhub/R.java whose resource res/ defines (an id only where
   values/ declares it: aapt v1 takes no public id that only a layout's "@+id/" makes).
3. aapt packages it all into TARGET/resources.ap_ and writes R for the app and each library
   package into TARGET/generated-sources/aapt; they are compiled here into TARGET/classes
   (the first commit's R.java stays out of the compile: its ids come through public.xml).
"""
import os, re, shutil, subprocess, sys, zipfile
from xml.etree import ElementTree

base, target, framework = sys.argv[1:4]
res = os.path.join(base, 'src/main/res')
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
r_java = os.path.join(base, 'src/main/java/com/garnelix/harmonyhub/R.java')
classes = os.path.join(target, 'classes')
gen = os.path.join(target, 'generated-sources/aapt')

# 1. the AARs
packages, lib_res = [], []
aar_dir = os.path.join(target, 'aars')
for name in sorted(os.listdir(aar_dir)):
    if not name.endswith('.aar'):
        continue
    out = os.path.join(target, 'aar-res', name[:-4])
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
        if 'classes.jar' in aar.namelist():
            with aar.open('classes.jar') as jar, zipfile.ZipFile(jar) as classes_jar:
                classes_jar.extractall(classes)
        packages.append(re.search(rb'package="([^"]+)"', aar.read('AndroidManifest.xml')).group(1).decode())
        for entry in aar.namelist():
            if entry.startswith('res/') and not entry.endswith('/'):
                path = os.path.join(out, entry)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = aar.read(entry)
                if '/values' in entry:
                    data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
                with open(path, 'wb') as f:
                    f.write(data)
    if os.path.isdir(os.path.join(out, 'res')):
        lib_res.append(os.path.join(out, 'res'))

test_aars = os.path.join(target, 'test-aars')
for name in sorted(os.listdir(test_aars)) if os.path.isdir(test_aars) else []:
    with zipfile.ZipFile(os.path.join(test_aars, name)) as aar, aar.open('classes.jar') as jar, \
            zipfile.ZipFile(jar) as classes_jar:
        classes_jar.extractall(os.path.join(target, 'test-classes'))

# 2. the app's resources and the ids that R.java gives
FILE_TYPES = {'anim', 'animator', 'color', 'drawable', 'font', 'interpolator', 'layout', 'menu',
              'mipmap', 'raw', 'transition', 'xml'}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool',
              'integer': 'integer', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'plurals': 'plurals', 'style': 'style', 'attr': 'attr',
              'fraction': 'fraction', 'drawable': 'drawable'}
defined = set()  # (type, field name)
for folder in os.listdir(res) if os.path.isdir(res) else []:
    kind = folder.split('-')[0]
    for fname in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, fname)
        if kind in FILE_TYPES:
            defined.add((kind, fname.split('.')[0]))
        if fname.endswith('.xml'):
            text = open(path, encoding='utf-8').read()
            if kind == 'values':
                for el in ElementTree.fromstring(text):
                    tag, name = el.tag, el.get('name')
                    if tag == 'item':
                        tag = el.get('type')
                    if tag == 'declare-styleable':
                        for attr in el.iter('attr'):
                            if ':' not in attr.get('name'):
                                defined.add(('attr', attr.get('name')))
                    elif tag in VALUE_TAGS or tag == 'id':
                        defined.add((VALUE_TAGS.get(tag, tag), name.replace('.', '_')))
                        if tag == 'style':
                            defined.add(('style_name', name))

app_res = os.path.join(target, 'app-res')
shutil.rmtree(app_res, ignore_errors=True)
if os.path.isdir(res):
    shutil.copytree(res, app_res)
style_names = {n.replace('.', '_'): n for t, n in defined if t == 'style_name'}
public, kind = [], None
for line in open(r_java, encoding='utf-8'):
    m = re.search(r'class (\w+) \{', line)
    if m and m.group(1) != 'R':
        kind = m.group(1)
    m = re.search(r'int\s+(\w+)\s*=\s*(\w+)\s*;', line)
    # aapt (v1) puts the attr type first; R.java's types before attr (anim, array) and attr
    # itself cannot keep their type byte, so they are not pinned (their ids appear in no code
    # as literal numbers).
    if m and (kind, m.group(1)) in defined and kind not in ('anim', 'animator', 'array', 'attr'):
        name = style_names.get(m.group(1), m.group(1)) if kind == 'style' else m.group(1)
        public.append('  <public type="%s" name="%s" id="0x%08x" />' % (kind, name, int(m.group(2), 0)))
os.makedirs(os.path.join(app_res, 'values'), exist_ok=True)
with open(os.path.join(app_res, 'values/public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(public))

# 3. aapt
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', framework,
       '-J', gen, '-F', os.path.join(target, 'resources.ap_'), '-S', app_res]
for d in lib_res:
    cmd += ['-S', d]
assets = os.path.join(os.path.dirname(manifest), 'assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
cmd += ['--extra-packages', ':'.join(packages)]
subprocess.check_call(cmd)
r_files = [os.path.join(d, f) for d, _, names in os.walk(gen) for f in names]
subprocess.check_call(['javac', '-nowarn', '--release', '17', '-d', classes] + r_files)
