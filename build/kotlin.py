#!/usr/bin/env python3
"""Build step (run by Maven in process-resources, after build/aars.py): compiles the listed Kotlin files before javac.

usage: kotlin.py BASEDIR CLASSPATH FILE.kt ...
kotlinc sees the Java files the build compiles (the pom's includes less its excludes) as sources, so
Kotlin may use Java classes and javac, which runs next, finds the Kotlin classes in target/classes.
"""
import glob
import os
import re
import subprocess
import sys

base, classpath, kotlin_files = sys.argv[1], sys.argv[2], sys.argv[3:]
pom = open(os.path.join(base, 'pom.xml'), encoding='utf-8').read()
compiler = pom[pom.index('<artifactId>maven-compiler-plugin</artifactId>'):]
excludes = set(re.findall(r'<exclude>([^<]+)</exclude>', compiler[:compiler.index('</excludes>')]))
java_files = []
for pattern in ('*/src/main/java/**/*.java', 'src/main/java/**/*.java'):
    for path in glob.glob(os.path.join(base, pattern), recursive=True):
        rel = os.path.relpath(path, base)
        if rel not in excludes:
            java_files.append(rel)
out = os.path.join(base, 'target', 'classes')
# kotlinc doesn't read classes from its own output folder, so the AARs' jars come first.
jars = sorted(glob.glob(os.path.join(base, 'target', 'aar-jars', '*.jar')))
args = ['-no-stdlib', '-no-reflect', '-nowarn', '-jvm-target', '17', '-cp', os.pathsep.join(jars + [classpath]), '-d', out]
argfile = os.path.join(base, 'target', 'kotlinc-args.txt')
with open(argfile, 'w', encoding='utf-8') as f:
    f.write('\n'.join('"%s"' % a.replace('\\', '\\\\') for a in args + kotlin_files + sorted(set(java_files))))
sys.exit(subprocess.call(['java', '-cp', classpath, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + argfile],
                         cwd=base))
