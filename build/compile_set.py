#!/usr/bin/env python3
"""Developer tool: works out which files of src/main/java compile, and writes the others into the
`<excludes>` of pom.xml (between the markers), so that `mvn` builds what compiles.

usage (after `mvn generate-sources`, which unpacks the AARs and writes R):
    python3 build/compile_set.py [--check]
--check only reports the files that fail, with their first error, and leaves pom.xml alone.
"""
import os, re, subprocess, sys, tempfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(base)
START, END = '<!-- not in the build yet: start -->', '<!-- not in the build yet: end -->'


def sources(root):
    for folder, _, names in os.walk(root):
        for name in names:
            if name.endswith('.java') and name.count('.') == 1:
                yield os.path.join(folder, name)


cp_file = os.path.join(tempfile.gettempdir(), 'harmonyhub-cp.txt')
subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp_file],
               check=True, stdout=subprocess.DEVNULL)
classpath = 'target/classes:' + open(cp_file).read().strip()
fixed = list(sources("stubs"))
todo = sorted(p for p in sources('src/main/java') if not p.endswith('/harmonyhub/R.java'))
failed = {}
out = tempfile.mkdtemp()
while True:
    proc = subprocess.run(['javac', '-nowarn', '-proc:none', '-implicit:none', '-Xmaxerrs', '100000',
                           '-encoding', 'UTF-8', '--release', '17', '-sourcepath', '', '-d', out,
                           '-cp', classpath] + fixed + todo, capture_output=True, text=True)
    bad = {}
    for m in re.finditer(r'^(\S+\.java):(\d+): error: (.*)$', proc.stderr, re.M):
        bad.setdefault(os.path.relpath(m.group(1), base), '%s: %s' % (m.group(2), m.group(3)))
    if proc.returncode == 0 or not bad:
        break
    outside = [p for p in bad if not p.startswith('src/main/java/')]
    if outside:
        sys.exit('not in src/main/java, fix first:\n' + '\n'.join('%s:%s' % (p, bad[p]) for p in outside))
    failed.update(bad)
    todo = [p for p in todo if p not in bad]

if proc.returncode != 0:
    sys.exit(proc.stderr[-3000:])
print('%d files compile, %d do not' % (len(todo), len(failed)))
if '--check' in sys.argv:
    for p in sorted(failed):
        print(p, failed[p])
    sys.exit(0)
pom = open('pom.xml').read()
lines = ''.join('            <exclude>%s</exclude>\n' % p[len('src/main/java/'):] for p in sorted(failed))
pom = re.sub(re.escape(START) + r'.*?' + re.escape(END),
             START + '\n' + lines + '            ' + END, pom, flags=re.S)
open('pom.xml', 'w').write(pom)
