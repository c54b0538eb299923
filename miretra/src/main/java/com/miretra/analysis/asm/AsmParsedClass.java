/*
 * Reads one class file through ASM's visitor callbacks, all run from the constructor, and gathers
 * three results: referenced class names, a complexity count for each method with code, and the
 * distinct links between this class's own members. The class-level callbacks record types from the
 * header, annotations, fields and method signatures, and each method gets a fresh MethodRefs that
 * records types from its instructions, counts branches and stores its complexity at the end. Type
 * descriptors go to AsmTypeNames with this object as the ParseSink, while plain internal names go
 * straight to addReference.
 */
package com.miretra.analysis.asm;

import com.miretra.analysis.jvm.parser.ParseSink;
import com.miretra.analysis.jvm.parser.ParsedClass;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Visits a class file once and keeps every class it refers to, the cyclomatic complexity of each
 * method with code and the distinct dependencies between the class's own members.
 */
public class AsmParsedClass extends ClassVisitor implements ParsedClass, ParseSink {

  private String name;
  /**
   * Sorted and duplicate-free, so a class referred to many times appears once.
   */
  private Set references = new TreeSet();
  /**
   * Keyed by name plus descriptor, such as "m(I)V", in sorted order; each value is an Integer.
   */
  private Map methodComplexities = new TreeMap();
  /**
   * Holds "member target" strings, so repeated uses of the same target from the same member count
   * once.
   */
  private Set memberDependencies = new HashSet();
  /**
   * One stateless instance serves every annotation, nested ones and arrays included, since it
   * returns itself.
   */
  private AnnotationVisitor annotationVisitor = new AnnotationRefs();

  public AsmParsedClass(ClassReader cr) {
    super(Opcodes.ASM9);
    // Flags 0 skip nothing, so code and local variable tables are visited; every getter is filled
    // once the constructor returns.
    cr.accept(this, 0);
  }

  public String getName() {
    return name;
  }

  public Set getReferences() {
    return references;
  }

  public Map getMethodComplexities() {
    return methodComplexities;
  }

  public int getMemberDependencyCount() {
    return memberDependencies.size();
  }

  public void addReference(String internalName) {
    references.add(internalName);
  }

  private void addObjectType(String internalName) {
    AsmTypeNames.addClassReference(this, Type.getObjectType(internalName));
  }

  private void addMethodType(String desc) {
    Type t = Type.getMethodType(desc);
    AsmTypeNames.addClassReference(this, t.getReturnType());
    Type[] args = t.getArgumentTypes();
    for (int i = 0; i < args.length; i++) {
      AsmTypeNames.addClassReference(this, args[i]);
    }
  }

  private void addConstant(Object value) {
    if (value instanceof Type) {
      Type t = (Type) value;
      if (t.getSort() == Type.METHOD) {
        addMethodType(t.getDescriptor());
      } else {
        AsmTypeNames.addClassReference(this, t);
      }
    } else if (value instanceof Handle) {
      Handle h = (Handle) value;
      addObjectType(h.getOwner());
      // Tags up to H_PUTSTATIC are the field handle kinds, whose descriptor is a single field
      // type; the rest are method handles with a method descriptor.
      if (h.getTag() <= Opcodes.H_PUTSTATIC) {
        AsmTypeNames.addClassReference(this, h.getDesc());
      } else {
        addMethodType(h.getDesc());
      }
    }
  }

  public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
    this.name = name;
    // The superclass is null only for java/lang/Object and for module descriptors.
    if (superName != null) {
      addReference(superName);
    }
    for (int i = 0; i < interfaces.length; i++) {
      addReference(interfaces[i]);
    }
  }

  public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
    AsmTypeNames.addClassReference(this, desc);
    return annotationVisitor;
  }

  public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
    AsmTypeNames.addClassReference(this, desc);
    return new FieldVisitor(Opcodes.ASM9) {
      public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        return AsmParsedClass.this.visitAnnotation(desc, visible);
      }
    };
  }

  public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
    addMethodType(desc);
    if (exceptions != null) {
      for (int i = 0; i < exceptions.length; i++) {
        addReference(exceptions[i]);
      }
    }
    // Name plus descriptor keeps overloads apart: m(I)V and m(J)V get separate complexities and
    // dependencies.
    return new MethodRefs(name + desc);
  }

  private class MethodRefs extends MethodVisitor {

    private final String member;
    /**
     * Starts at 1 for the single path through a method without branches.
     */
    private int complexity = 1;
    private boolean hasCode;

    MethodRefs(String member) {
      super(Opcodes.ASM9);
      this.member = member;
    }

    private void addMemberDependency(String owner, String target) {
      // Here name is the outer class's name, so only targets this class owns count, and a member
      // using itself is skipped: in a/C, add(I)V reading field total records "add(I)V total",
      // while a call to a/D.x()V records nothing.
      if (owner.equals(name) && !target.equals(member)) {
        memberDependencies.add(member + " " + target);
      }
    }

    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
      return AsmParsedClass.this.visitAnnotation(desc, visible);
    }

    public AnnotationVisitor visitParameterAnnotation(int parameter, String desc, boolean visible) {
      return AsmParsedClass.this.visitAnnotation(desc, visible);
    }

    public void visitCode() {
      hasCode = true;
    }

    public void visitTypeInsn(int opcode, String type) {
      addObjectType(type);
    }

    public void visitFieldInsn(int opcode, String owner, String name, String desc) {
      addObjectType(owner);
      AsmTypeNames.addClassReference(AsmParsedClass.this, desc);
      // A field target is its bare name, without its descriptor.
      addMemberDependency(owner, name);
    }

    public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
      addObjectType(owner);
      addMethodType(desc);
      addMemberDependency(owner, name + desc);
    }

    public void visitInvokeDynamicInsn(String name, String desc, Handle bsm, Object[] args) {
      addMethodType(desc);
      addConstant(bsm);
      for (int i = 0; i < args.length; i++) {
        addConstant(args[i]);
        if (args[i] instanceof Handle) {
          Handle h = (Handle) args[i];
          // A handle argument, such as a lambda's implementation method, links this member to its
          // target: a bare name for field handles, and name plus descriptor for method handles.
          addMemberDependency(h.getOwner(), h.getTag() <= Opcodes.H_PUTSTATIC ? h.getName() : h.getName() + h.getDesc());
        }
      }
    }

    public void visitLdcInsn(Object value) {
      addConstant(value);
    }

    public void visitMultiANewArrayInsn(String desc, int dims) {
      AsmTypeNames.addClassReference(AsmParsedClass.this, desc);
    }

    public void visitTryCatchBlock(Label start, Label end, Label handler, String type) {
      // A null type marks a handler that catches everything, as for finally blocks.
      if (type != null) {
        addReference(type);
      }
    }

    public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
      AsmTypeNames.addClassReference(AsmParsedClass.this, desc);
    }

    public void visitJumpInsn(int opcode, Label label) {
      // Each conditional branch adds a path; GOTO and JSR always jump and add none.
      if (opcode != Opcodes.GOTO && opcode != Opcodes.JSR) {
        complexity++;
      }
    }

    public void visitTableSwitchInsn(int min, int max, Label dflt, Label[] labels) {
      for (int i = 0; i < labels.length; i++) {
        // Cases that jump to the default label add nothing: for keys 1 to 4 where key 3 falls to
        // the default, complexity grows by 3.
        if (labels[i] != dflt) {
          complexity++;
        }
      }
    }

    public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] labels) {
      // Each explicit key adds one path.
      complexity += labels.length;
    }

    public void visitEnd() {
      // Abstract and native methods have no code and get no entry.
      if (hasCode) {
        methodComplexities.put(member, new Integer(complexity));
      }
    }
  }

  private class AnnotationRefs extends AnnotationVisitor {

    AnnotationRefs() {
      super(Opcodes.ASM9);
    }

    public void visit(String name, Object value) {
      addConstant(value);
    }

    public void visitEnum(String name, String desc, String value) {
      AsmTypeNames.addClassReference(AsmParsedClass.this, desc);
    }

    public AnnotationVisitor visitAnnotation(String name, String desc) {
      AsmTypeNames.addClassReference(AsmParsedClass.this, desc);
      return this;
    }

    public AnnotationVisitor visitArray(String name) {
      return this;
    }
  }

}
