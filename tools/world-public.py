# Writes src/main/res/values/public.xml: pins each com.velbevex.world.R entry that res defines to the id R.java holds.
# Run from the project root after adding strings: python3 tools/world-public.py
import re,glob
r=open('src/main/java/com/velbevex/world/R.java').read()
ids=re.findall(r'int (\w+) = (\d+);',r)
defined=set()
for f in glob.glob('src/main/res/values*/*.xml'):
    defined|=set(re.findall(r'<string\s+name="(\w+)"',open(f).read()))
out=['<?xml version="1.0" encoding="utf-8"?>','<resources>',
     '    <!-- the ids that the hand-written com.velbevex.world.R holds, for each entry that res defines -->']
for n,v in ids:
    if n=='ic_launcher': out.append(f'    <public type="mipmap" name="ic_launcher" id="{int(v):#010x}"/>')
    elif n in defined: out.append(f'    <public type="string" name="{n}" id="{int(v):#010x}"/>')
out.append('</resources>')
open('src/main/res/values/public.xml','w').write('\n'.join(out)+'\n')
print(len(out)-4)
