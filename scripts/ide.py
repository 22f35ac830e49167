#!/usr/bin/env python3
"""Starts the Eclipse IDE with the plug-in installed.

The IDE's bundles come from Maven Central (target/bundles, filled by `mvn package`). Jars that have
no OSGi manifest get one, config.ini lists every bundle, and Equinox starts the IDE workbench, on
the user's display or, where there is none, under Xvfb.

  python3 scripts/ide.py [-data WORKSPACE]   the IDE
  python3 scripts/ide.py --test [--tests C1,C2]
                                             the IDE tests (all, or the named classes of
                                             com.raltetor.svassist.ide): the test fragment runs them inside
                                             the started workbench and prints 'N passed, N failed'
"""
import glob, os, re, shutil, subprocess, sys, time, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
IDE = os.path.join(TARGET, 'ide')

# Jars with no OSGi manifest that the CSS engine needs: their bundle names
WRAPPED = {'batik-css': 'org.apache.batik.css', 'batik-util': 'org.apache.batik.util',
           'batik-i18n': 'org.apache.batik.i18n', 'batik-constants': 'org.apache.batik.constants',
           'batik-shared-resources': 'org.apache.batik.shared.resources',
           'xmlgraphics-commons': 'org.apache.xmlgraphics', 'xml-apis-ext': 'org.w3c.css.sac'}
LEFT_OUT = re.compile(r'^(org\.eclipse\.osgi-\d|org\.eclipse\.equinox\.launcher|osgi\.annotation|org\.osgi\.namespace\.'
                      r'|animal-sniffer)')
START = {'org.apache.felix.scr': '@1:start', 'org.eclipse.equinox.common': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.apache.aries.spifly.dynamic.bundle': '@2:start',
         'org.eclipse.core.runtime': '@start'}


def wrap(jar, name, out_dir):
    """Writes a copy of a plain jar with a generated bundle manifest."""
    version = re.search(r'-(\d+(\.\d+)*)', os.path.basename(jar)).group(1)
    out = os.path.join(out_dir, os.path.basename(jar))
    packages = set()
    with zipfile.ZipFile(jar) as src, zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as dst:
        for item in src.infolist():
            n = item.filename
            if n.upper().startswith('META-INF/') and (n.upper() == 'META-INF/MANIFEST.MF'
                                                     or re.search(r'\.(SF|RSA|DSA|EC)$', n.upper())):
                continue
            if n.endswith('.class'):
                packages.add(n.rsplit('/', 1)[0].replace('/', '.'))
            dst.writestr(item, src.read(n))
        lines = ['Manifest-Version: 1.0', 'Bundle-ManifestVersion: 2', 'Bundle-SymbolicName: ' + name,
                 'Bundle-Version: ' + version, 'DynamicImport-Package: *']
        if packages:
            v = '1.3.0' if name == 'org.w3c.css.sac' else version
            lines.append('Export-Package: ' + ','.join('%s;version="%s"' % (p, v) for p in sorted(packages)))
        # manifest lines are at most 72 bytes: continue longer ones on the next line after a space
        text = ''
        for line in lines:
            while len(line) > 70:
                text += line[:70] + '\r\n'
                line = ' ' + line[70:]
            text += line + '\r\n'
        dst.writestr('META-INF/MANIFEST.MF', text + '\r\n')
    return out


def bundle_name(jar):
    with zipfile.ZipFile(jar) as z:
        try:
            mf = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace').replace('\r\n ', '').replace('\n ', '')
        except KeyError:
            return None
    m = re.search(r'^Bundle-SymbolicName:\s*([^;\s]+)', mf, re.M)
    return m.group(1) if m else None


def bundles(test):
    wrapped_dir = os.path.join(IDE, 'wrapped')
    os.makedirs(wrapped_dir, exist_ok=True)
    result = []
    for jar in sorted(glob.glob(os.path.join(TARGET, 'bundles', '*.jar'))):
        base = os.path.basename(jar)
        if LEFT_OUT.match(base):
            continue
        name = bundle_name(jar)
        if name is None:
            key = re.sub(r'-\d.*$', '', base)
            if key not in WRAPPED:
                continue
            name, jar = WRAPPED[key], wrap(jar, WRAPPED[key], wrapped_dir)
        result.append((name, jar))
    plugin = glob.glob(os.path.join(TARGET, 'com.raltetor.svassist-*[0-9].jar'))
    result.append(('com.raltetor.svassist', plugin[0]))
    if test:
        result.append(('com.raltetor.svassist.tests', glob.glob(os.path.join(TARGET, 'com.raltetor.svassist-*-tests.jar'))[0]))
    return result


def configure(test):
    conf = os.path.join(IDE, 'configuration-test' if test else 'configuration')
    shutil.rmtree(conf, ignore_errors=True)  # the bundle set may have changed: no old OSGi cache
    os.makedirs(conf)
    entries = ['reference:file:%s%s' % (jar, START.get(name, '')) for name, jar in bundles(test)]
    with open(os.path.join(conf, 'config.ini'), 'w') as f:
        f.write('osgi.bundles=' + ',\\\n  '.join(entries) + '\n')
        f.write('osgi.bundles.defaultStartLevel=4\n')
        f.write('eclipse.application=%s\n' % ('com.raltetor.svassist.testapplication' if test
                                              else 'org.eclipse.ui.ide.workbench'))
    return conf


def java():
    home = os.environ.get('JAVA_HOME') or (glob.glob('/usr/lib/jvm/temurin-25-jdk-*') + [''])[0]
    return os.path.join(home, 'bin', 'java') if home else 'java'


def start_xvfb(env):
    """Starts Xvfb on a free display where there is no display; returns the process."""
    if env.get('DISPLAY'):
        return None
    for n in range(99, 120):
        if not os.path.exists('/tmp/.X11-unix/X%d' % n) and not os.path.exists('/tmp/.X%d-lock' % n):
            proc = subprocess.Popen(['Xvfb', ':%d' % n, '-screen', '0', '1600x1000x24', '-nolisten', 'tcp'],
                                    stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
            for _ in range(50):
                if os.path.exists('/tmp/.X11-unix/X%d' % n):
                    break
                time.sleep(0.1)
            env['DISPLAY'] = ':%d' % n
            return proc
    raise SystemExit('no free X display for Xvfb')


def main(args):
    test = '--test' in args
    data = os.path.join(IDE, 'test-workspace' if test else 'workspace')
    if '-data' in args:
        data = os.path.abspath(args[args.index('-data') + 1])
    if test:
        shutil.rmtree(data, ignore_errors=True)
    conf = configure(test)
    osgi = glob.glob(os.path.join(TARGET, 'bundles', 'org.eclipse.osgi-[0-9]*.jar'))[0]
    launcher = glob.glob(os.path.join(TARGET, 'bundles', 'org.eclipse.equinox.launcher-[0-9]*.jar'))[0]
    env = dict(os.environ)
    xvfb = start_xvfb(env)
    tests = args[args.index('--tests') + 1] if '--tests' in args else 'AllIdeTests'
    # Eclipse's launcher stops the framework and ends the JVM once the workbench has closed
    cmd = [java(), '-Dsvassist.tests=' + tests, '-Dosgi.framework=file:' + osgi, '-jar', launcher,
           '-configuration', 'file:%s/' % conf, '-data', data, '-consoleLog']
    try:
        if not test:
            return subprocess.call(cmd, env=env)
        proc = subprocess.Popen(cmd, env=env, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
        summary = None
        for line in proc.stdout:
            sys.stdout.write(line)
            sys.stdout.flush()
            if re.match(r'^\d+ passed, \d+ failed$', line.strip()):
                summary = line.strip()
                break
        try:
            proc.wait(timeout=60)  # the workbench closes after the summary, and the JVM ends with it
        except subprocess.TimeoutExpired:
            proc.kill()
            print('The JVM did not end after the workbench closed')
            return 1
        failed = int(summary.split()[2]) if summary else -1
        return 0 if failed == 0 else 1
    finally:
        if xvfb:
            xvfb.terminate()
            xvfb.wait()


if __name__ == '__main__':
    sys.exit(main(sys.argv[1:]))
