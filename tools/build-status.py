#!/usr/bin/env python3
"""Compiles every source file with the exclusion list ignored and reports what still fails.

  python3 tools/build-status.py           errors per file that does not compile yet
  python3 tools/build-status.py --update  also rewrites the exclusion list in pom.xml to the
                                          files that do not compile (alone or through another)
Run from the checkout's root; it asks Maven for the class path and the generated sources.
"""
import os, re, subprocess, sys, tempfile

ROOTS = ['src/main/java', 'stubs/src/main/java']
POM = 'pom.xml'
BEGIN, END = '<!-- excluded:begin -->', '<!-- excluded:end -->'


def classpath():
    with tempfile.NamedTemporaryFile(suffix='.txt', delete=False) as f:
        out = f.name
    subprocess.run(['mvn', '-q', 'generate-sources', 'dependency:build-classpath',
                    '-Dmdep.outputFile=' + out], check=True)
    with open(out) as f:
        return f.read().strip()


def sources():
    roots = list(ROOTS)
    gen = 'target/generated-sources'
    if os.path.isdir(gen):
        roots += [os.path.join(gen, d) for d in sorted(os.listdir(gen))]
    files = {}
    for root in roots:
        for d, _, names in os.walk(root):
            for n in names:
                if n.endswith('.java'):
                    path = os.path.join(d, n)
                    files[os.path.relpath(path, root)] = path
    return files


def compile_errors(cp, paths):
    """Returns {path: [error lines]} for one javac run over paths."""
    with tempfile.TemporaryDirectory() as out:
        args = os.path.join(out, 'files')
        with open(args, 'w') as f:
            f.write('\n'.join(paths))
        res = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8',
                              '-implicit:none', '-sourcepath', '', '-proc:none',
                              '-d', os.path.join(out, 'classes'), '-cp', cp, '@' + args],
                             capture_output=True, text=True)
    errors = {}
    for line in res.stdout.splitlines() + res.stderr.splitlines():
        m = re.match(r'^(.+\.java):\d+: error: (.*)$', line)
        if m:
            errors.setdefault(os.path.normpath(m.group(1)), []).append(line)
    return errors


def main():
    cp = classpath()
    files = sources()
    errors = compile_errors(cp, sorted(files.values()))
    for path in sorted(errors):
        print('%s: %d errors' % (path, len(errors[path])))
        for line in errors[path][:5]:
            print('    ' + line.split(': error: ', 1)[1])
    print('%d of %d files have errors of their own' % (len(errors), len(files)))
    if '--update' not in sys.argv:
        return
    keep = {rel: path for rel, path in files.items() if os.path.normpath(path) not in errors}
    while True:
        more = compile_errors(cp, sorted(keep.values()))
        if not more:
            break
        keep = {rel: path for rel, path in keep.items() if os.path.normpath(path) not in more}
    excluded = sorted(rel for rel in files if rel not in keep)
    with open(POM) as f:
        pom = f.read()
    start, end = pom.index(BEGIN) + len(BEGIN), pom.index(END)
    indent = pom[pom.rindex('\n', 0, end) + 1:end]
    body = ''.join('\n%s<exclude>%s</exclude>' % (indent, rel) for rel in excluded)
    with open(POM, 'w') as f:
        f.write(pom[:start] + body + '\n' + indent + pom[end:])
    print('%d files compile, %d excluded' % (len(keep), len(excluded)))


if __name__ == '__main__':
    main()
