#!/usr/bin/env python3
"""Regenerates the build's root list: the source files whose whole reach compiles.
Run from the project's root: python3 .ci/roots.py   (rewrites the <includes> of pom.xml)
A full compile finds the files with errors; a reference graph drops every file that names
one; the rest are compiled together with the source path, and files are dropped (by halves)
until that compile is clean. Files under stubs/ are always listed."""
import os, re, subprocess, sys, tempfile, glob
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
JAR=glob.glob(os.path.expanduser('~/.m2/repository/javax/xml/jaxrpc-api/1.1/jaxrpc-api-1.1.jar'))[0]
ROOTS=['src/main/java','stubs']
JAVAC=['javac','-nowarn','-proc:none','-encoding','UTF-8','-Xmaxerrs','1000000','-cp',JAR,
       '--add-exports','java.desktop/com.sun.java.swing.plaf.motif=ALL-UNNAMED']
files={}  # fqn -> path
for r in ROOTS:
    for d,_,fs in os.walk(r):
        for f in fs:
            if f.endswith('.java') and f.count('.')==1:
                p=os.path.join(d,f); files[os.path.relpath(p,r)[:-5].replace('/','.')]=p
bypath={v:k for k,v in files.items()}
pkgs={}
for k in files: pkgs.setdefault(k.rsplit('.',1)[0],set()).add(k.rsplit('.',1)[1])
def strip(t):
    t=re.sub(r'/\*.*?\*/','',t,flags=re.S); t=re.sub(r'//[^\n]*','',t)
    return re.sub(r'"(?:\\.|[^"\\\n])*"','""',t)
deps={}
for fq,p in files.items():
    t=strip(open(p,encoding='utf-8',errors='replace').read())
    pk=fq.rsplit('.',1)[0]; ex={}; wild=[]
    for m in re.finditer(r'^\s*import\s+(static\s+)?([\w.]+?)(\.\*)?\s*;',t,re.M):
        if m.group(1): 
            n=m.group(2)
            while n and n not in files: n=n.rsplit('.',1)[0] if '.' in n else ''
            if n: ex.setdefault('#',[]).append(n)
            continue
        if m.group(3): wild.append(m.group(2))
        else: ex[m.group(2).rsplit('.',1)[1]]=m.group(2)
    d=set(ex.get('#',[]))
    for m in re.finditer(r'\b(com\.(?:f1j|quavivan|obvivio|sun)(?:\.\w+)+)',t):
        n=m.group(1)
        while n and n not in files and '.' in n: n=n.rsplit('.',1)[0]
        if n in files: d.add(n)
    for tok in set(re.findall(r'\b[A-Za-z_]\w*\b',t)):
        if tok in ex and ex[tok] in files: d.add(ex[tok]); continue
        if tok in pkgs.get(pk,()): d.add(pk+'.'+tok); continue
        for w in wild:
            if tok in pkgs.get(w,()): d.add(w+'.'+tok)
    d.discard(fq); deps[fq]=d
def compile_(paths):
    tmp=tempfile.mkdtemp(); lst=os.path.join(tmp,'l')
    open(lst,'w').write('\n'.join(paths))
    p=subprocess.run(JAVAC+['-sourcepath',':'.join(ROOTS),'-d',tmp+'/c','@'+lst],capture_output=True,text=True)
    subprocess.run(['rm','-rf',tmp])
    return set(os.path.normpath(m) for m in re.findall(r'^(\S+\.java):\d+: error',p.stdout+p.stderr,re.M))
bad={bypath[p] for p in compile_(list(files.values())) if p in bypath}
while True:
    # propagate badness backwards
    changed=True
    while changed:
        changed=False
        for f,d in deps.items():
            if f not in bad and d & bad: bad.add(f); changed=True
    good=[files[f] for f in files if f not in bad and files[f].startswith('src/main/java')]
    errs=compile_(good)
    if not errs: break
    newbad={bypath[p] for p in errs if p in bypath}
    if not newbad - bad:
        # the static graph missed an edge: bisect the remaining files, keeping the halves that compile
        def split_ok(ps):
            if not compile_(ps): return ps
            if len(ps)==1: print('drop', ps[0], file=sys.stderr); return []
            return split_ok(ps[:len(ps)//2])+split_ok(ps[len(ps)//2:])
        keep=set(split_ok(good))
        bad |= {bypath[p] for p in good if p not in keep}
        continue
    bad |= newbad
inc=sorted(os.path.relpath(p,'src/main/java') for p in good)
inc+=sorted(os.path.relpath(files[f],'stubs') for f in files if files[f].startswith('stubs'))
pom=open('pom.xml').read()
a=pom.index('<includes>')+len('<includes>'); b=pom.index('</includes>')
pom=pom[:a]+'\n'+''.join('            <include>%s</include>\n'%i for i in inc)+'          '+pom[b:]
open('pom.xml','w').write(pom)
print(len(good),'roots')
